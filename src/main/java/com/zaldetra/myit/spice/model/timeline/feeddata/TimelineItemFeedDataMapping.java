package com.zaldetra.myit.spice.model.timeline.feeddata;

import com.zaldetra.myit.spice.model.timeline.TimelineFeedObjectType;
import com.zaldetra.myit.spice.model.timeline.TimelineItem;
import com.zaldetra.myit.spice.util.deserializer.PolymorphicDataMapping;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

/**
 * A logic that determines which model class to use in order
 * to parse the {@code feedData} depending on the {@code feedObjectType}
 * of the timeline item.
 *
 * @see com.zaldetra.myit.spice.util.deserializer.PolymorphicField
 */
public class TimelineItemFeedDataMapping implements PolymorphicDataMapping<TimelineItem, TimelineFeedData> {
    @Override
    public TimelineFeedData parse(TimelineItem item, JsonElement data, Gson gson) {
        // feedObjectType must already be populated on the item when this runs, since the choice of
        // class depends on it.
        TimelineFeedObjectType type = item.getFeedObjectType();
        if (type == null) {
            throw new IllegalArgumentException("Seems like the server sent null FeedObjectType!");
        }

        switch (type) {
            case SBE_REVIEW:
                // feedData is expected to be a JSON string whose text is itself JSON. The text is
                // unwrapped and parsed a second time into the concrete class.
                return gson.fromJson(data.getAsString(), SbeReviewFeedData.class);
            case MICROBLOG:
                // microblog items carry no type-specific feed data, see EmptyFeedData
                return gson.fromJson(data.getAsString(), EmptyFeedData.class);
            // This is reached when a TimelineFeedObjectType constant is added without a matching
            // case here.
            default:
                throw new IllegalArgumentException("Unsupported feed data: " + type);
        }

    }
}
