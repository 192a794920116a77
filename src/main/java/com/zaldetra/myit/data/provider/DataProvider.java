package com.zaldetra.myit.data.provider;

import com.zaldetra.myit.data.provider.action.ActionProvider;
import com.zaldetra.myit.data.provider.activitystream.ActivityStreamProvider;
import com.zaldetra.myit.data.provider.appointment.AppointmentProvider;
import com.zaldetra.myit.data.provider.asset.AssetProvider;
import com.zaldetra.myit.data.provider.group.GroupProvider;
import com.zaldetra.myit.data.provider.image.ImageProvider;
import com.zaldetra.myit.data.provider.location.LocationProvider;
import com.zaldetra.myit.data.provider.profiles.PeopleProfileProvider;
import com.zaldetra.myit.data.provider.service.ServiceProvider;
import com.zaldetra.myit.data.provider.servicerequest.ServiceRequestProvider;
import com.zaldetra.myit.data.provider.session.SessionProvider;
import com.zaldetra.myit.data.provider.settings.SettingsProvider;
import com.zaldetra.myit.data.provider.support.SupportProvider;
import com.zaldetra.myit.data.provider.survey.SurveyProvider;
import com.zaldetra.myit.data.provider.sync.SyncProvider;
import com.zaldetra.myit.data.provider.unifiedcatalog.UnifiedCatalogProvider;
import com.zaldetra.myit.data.provider.unifiedcatalog.conditionalquestions.ConditionalQuestionsProvider;
import com.zaldetra.myit.data.provider.unifiedcatalog.shoppingcart.ShoppingCartProvider;

/**
 * Defines interface to manage data
 */
public interface DataProvider extends SessionProvider,
        ActivityStreamProvider,
        SettingsProvider,
        ServiceRequestProvider,
        AppointmentProvider,
        SupportProvider,
        LocationProvider,
        ServiceProvider,
        PeopleProfileProvider,
        GroupProvider,
        SyncProvider,
        ImageProvider,
        AssetProvider,
        UnifiedCatalogProvider,
        ActionProvider,
        SurveyProvider,
        ShoppingCartProvider,
        ConditionalQuestionsProvider
{
    /**
     * Interface definition to call on completion
     */
    interface CompletionListener {
        /**
         * Called on completion
         */
        void onComplete();
    }
}
