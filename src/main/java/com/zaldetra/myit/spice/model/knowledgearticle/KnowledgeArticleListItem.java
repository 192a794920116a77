/*
 * Holds one article entry of a list result: ids, type, title, status, owner, assignee and author,
 * company, dates, flags and descriptive strings. Only title, id and articleId have getters, and
 * the other fields are private with no accessor.
 */
package com.zaldetra.myit.spice.model.knowledgearticle;

public class KnowledgeArticleListItem {
  private String id;
  private String type;
  private String articleId;
  private String title;
  private StatusValue statusValue;
  private Object assignedGroup;
  private String internal;
  private long createDate;
  private long modifiedDate;
  private Person owner;
  private Company company;
  private String language;
  private boolean flagged;
  private boolean following;
  private String favorite;
  private String organization;
  private String service;
  private String version;
  private String templateName;
  private Person assignee;
  private Person author;
  private String tags;


  public String getTitle() {
    return title;
  }

  public String getId() {
    return id;
  }

  public String getArticleId() {
    return articleId;
  }
}
