/*
 * Realm model of a single sticker pack: its identity, display name, thumbnail and animation keys,
 * sort order, state and sticker list. It also exposes these through IStickerData, so pack and
 * sticker code can read type and keys the same way.
 */
package com.beltadex.ant.sticker.bean;

import com.beltadex.ant.util.Constant;

import io.realm.RealmList;
import io.realm.RealmObject;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

/**
 * 贴纸指定包信息
 */
public class PackBean extends RealmObject implements IStickerData {


  private long        id;
  private long        amount;
  private long        createTime;
  private String      packType;
  private int         type;
  private String      showName;
  private String      showThumbnailKey;
  private String      showAnimatedKey;
  private int         sort;
  private boolean     submit;
  private RealmList<StickerBean> stickerVos;
  private boolean isCollection;
  private int           state;
  private long        time;
  private String      tag;
  private String      alias;
  private long        updateTime;
  /**
   * Public, not persisted through a getter or setter, and left out of toString.
   */
  public boolean _switching;

  /**
   * Leaves out time, tag, alias, updateTime and _switching.
   */
  @Override
  public String toString() {
    return "PackBean{" +
            "id=" + id +
            ", amount=" + amount +
            ", createTime=" + createTime +
            ", packType='" + packType + '\'' +
            ", type='" + type + '\'' +
            ", showName='" + showName + '\'' +
            ", showThumbnailKey='" + showThumbnailKey + '\'' +
            ", showAnimatedKey='" + showAnimatedKey + '\'' +
            ", sort=" + sort +
            ", submit=" + submit +
            ", stickers=" + stickerVos +
            ", isCollection=" + isCollection +
            ", state=" + state +
            '}';
  }

  /**
   * Equality uses id alone, so two instances loaded separately match whenever their ids match. The
   * activity's contains check depends on this.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    PackBean packBean = (PackBean) o;
    return id == packBean.id;
  }

  /**
   * Hashes only id, to stay consistent with equals.
   */
  @Override
  public int hashCode() {
    return Objects.hash(id);
  }

  /**
   * A one-hour window, unlike the one-day window of the owner and collect caches. For example, a
   * stamp 61 minutes old gives true, and one 59 minutes old gives false.
   */
  public boolean isRefresh() {
    long currentTime = Constant.getServerTime(System.currentTimeMillis());
    return (currentTime - time > TimeUnit.HOURS.toMillis(1));
  }

  public void setRefreshTime() {
    this.time = Constant.getServerTime(System.currentTimeMillis());
  }

  public long getId() {
    return id;
  }

  public void setId(long id) {
    this.id = id;
  }

  public long getAmount() {
    return amount;
  }

  public void setAmount(long amount) {
    this.amount = amount;
  }

  public long getCreateTime() {
    return createTime;
  }

  public void setCreateTime(long createTime) {
    this.createTime = createTime;
  }

  public int getType() {
    return type;
  }

  public void setType(int type) {
    this.type = type;
  }

  public String getPackType() {
    return packType;
  }

  public void setPackType(String packType) {
    this.packType = packType;
  }

  public String getShowName() {
    return showName;
  }

  public void setShowName(String showName) {
    this.showName = showName;
  }

  public String getShowThumbnailKey() {
    return showThumbnailKey;
  }

  public void setShowThumbnailKey(String showThumbnailKey) {
    this.showThumbnailKey = showThumbnailKey;
  }

  public int getSort() {
    return sort;
  }

  public void setSort(int sort) {
    this.sort = sort;
  }

  public boolean isSubmit() {
    return submit;
  }

  public void setSubmit(boolean submit) {
    this.submit = submit;
  }

  public RealmList<StickerBean> getStickerVos() {
    // Created on first access, so callers never receive null.
    if (stickerVos == null) {
      stickerVos = new RealmList<>();
    }
    return stickerVos;
  }

  public void setStickerVos(RealmList<StickerBean> stickerVos) {
    this.stickerVos = stickerVos;
  }

  public boolean isCollection() {
    return isCollection;
  }

  public void setCollection(boolean collection) {
    isCollection = collection;
  }

  public int getState() {
    return state;
  }

  public void setState(int state) {
    this.state = state;
  }

  public String getTag() {
    return tag;
  }

  public void setTag(String tag) {
    this.tag = tag;
  }

  public String getAlias() {
    return alias;
  }

  public void setAlias(String alias) {
    this.alias = alias;
  }

  public long getUpdateTime() {
    return updateTime;
  }

  public void setUpdateTime(long updateTime) {
    this.updateTime = updateTime;
  }

  public String getShowAnimatedKey() {
    return showAnimatedKey;
  }

  public void setShowAnimatedKey(String showAnimatedKey) {
    this.showAnimatedKey = showAnimatedKey;
  }

  @Override
  public String getOriginalPathKey() {
    // For IStickerData, the original path of a pack is its animated key.
    return getShowAnimatedKey();
  }

  @Override
  public int getStickerType() {
    // The sticker type is the pack's type field, compared against TYPE_NORMAL and
    // TYPE_ANIM_COMPRESSED.
    return getType();
  }

  @Override
  public String getThumbnailPathKey() {
    return getShowThumbnailKey();
  }
}
