/*
 * Data holder for knowledge article metadata, listing the features it marks as not supported.
 */
package com.zaldetra.myit.featuresetting.knowledgearticle;

import java.util.EnumSet;

@SuppressWarnings({"unused", "InnerClassMayBeStatic"})
public class KnowledgeArticleFeatureMetadata {
    public EnumSet<KnowledgeArticleFeature> notSupportedFeatures;
}
