/*
 * Read-only record of the object a relation points to: use and not-useful counts, rating,
 * categorizations, owner, version, a favorite value, title, id, and create and modified times. The
 * fields have getters only.
 */
package com.zaldetra.myit.spice.model.knowledgearticle;

import java.util.List;

public class KnowledgeRelationRealObject {
  private long useCount;
  private long notUsefulCount;
  private int rating;
  private List<Categorization> categorizations;
  private Person owner;
  private String version;
  /**
   * favorite is an int here, not a boolean, and getFavorite returns that raw number unchanged.
   */
  private int favorite;
  private String title;
  private String id;
  private long createDate;
  private long modifiedDate;

  /**
   * useCount and notUsefulCount are long in this class, while rating stays an int.
   */
  public long getUseCount() {
    return useCount;
  }

  public long getNotUsefulCount() {
    return notUsefulCount;
  }

  public int getRating() {
    return rating;
  }

  public Person getOwner() {
    return owner;
  }

  public String getVersion() {
    return version;
  }

  public List<Categorization> getCategorizations() {
    return categorizations;
  }

  public int getFavorite() {
    return favorite;
  }

  public String getTitle() {
    return title;
  }

  public String getId() {
    return id;
  }

  public long getCreateDate() {
    return createDate;
  }

  public long getModifiedDate() {
    return modifiedDate;
  }
}
