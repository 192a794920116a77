package com.zaldetra.myit.knowledgearticle;

/**
 * Knowledge article feature keys as known to the server
 */
public enum KnowledgeArticleFeatures {
  ATTACHMENTS("ATTACHMENTS"),
  COMMENTS("COMMENTS"),
  RELATED_ARTICLES("RELATED_ARTICLES"),
  SIMILAR_ARTICLES("SIMILAR_ARTICLES"),
  RATING("RATING");

  private final String serverKey;

  KnowledgeArticleFeatures(String serverKey) {
    this.serverKey = serverKey;
  }

  public String getServerKey() {
    return serverKey;
  }
}
