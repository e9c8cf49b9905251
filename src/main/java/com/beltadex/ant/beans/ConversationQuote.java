/*
 * Holds a quoted message shown in a conversation and supplies it to the shared quote view through
 * QuoteViewData. The constructor classifies the quote into an integer content type from its text
 * and attachments. initQuoteInfo must be called before getTitle, because only it sets the title.
 * getQuote converts the object into a QuoteRecord for sending, but only once a positive id exists.
 * msgUUID, timestamps and isSticker are set only through their setters.
 */
package com.beltadex.ant.beans;

import android.net.Uri;
import android.text.TextUtils;

import com.beltadex.ant.ApplicationContext;
import com.beltadex.ant.R;
import com.beltadex.ant.mms.SlideDeck;
import com.beltadex.ant.recipients.Recipient;
import com.beltadex.ant.util.Constant;

import com.annimon.stream.Stream;
import com.beltadex.ant.mms.Slide;
import app.shared.core.mms.Quote;
import com.beltadex.ant.database.DatabaseFactory;
import app.shared.core.ui.conversation.quote.QuoteViewData;
import app.shared.core.util.ImageCompressor;
import com.beltadex.ant.util.PreferenceUtil;
import app.ant.core.util.RandomStringUtil;

import java.util.List;

import org.whispersystems.libsignal.util.guava.Optional;

/**
 * id, text, missing, attachments and author are public and have setters, so they can change after
 * construction; contentType and thumbnailUri are not recomputed when they do.
 */
public  class ConversationQuote implements QuoteViewData<ConversationQuote> {

  public  long        id;
  public  String      text;
  public  boolean     missing;
  public  SlideDeck   attachments;
  public  Recipient   author;
  private final int   type;
  private  long    timestamps;
  private int contentType;
  private String title;
  private String thumbnailUri;
  private String msgUUID;
  private boolean isSticker;

  /**
   * attachments must be non-null whenever text is null or empty, since containsMediaSlide is then
   * called on it.
   */
  public ConversationQuote(long id, String text, boolean missing, SlideDeck attachments, Recipient author,int type) {
    this.id          = id;
    this.text        = text;
    this.missing     = missing;
    this.attachments = attachments;
    this.author      = author;
    this.type = type;

    // Media checks run only when there is no text. Priority is audio, then document, then video,
    // then image, each taking the first matching slide. If none of the four matches, contentType
    // keeps its default of 0.
    if(TextUtils.isEmpty(text) && attachments.containsMediaSlide()){
      List<Slide> audioSlide = Stream.of(attachments.getSlides()).filter(Slide::hasAudio).limit(1L).toList();
      List<Slide> docSlide = Stream.of(attachments.getSlides()).filter(Slide::hasDocument).limit(1L).toList();
      List<Slide> imageSlide = Stream.of(attachments.getSlides()).filter(Slide::hasImage).limit(1L).toList();
      List<Slide> videoSlide = Stream.of(attachments.getSlides()).filter(Slide::hasVideo).limit(1L).toList();
      if(!audioSlide.isEmpty()){
        if(audioSlide.get(0).asAttachment().isVoiceNote()) {
            contentType = 4; // voice note
        } else {
            contentType = 5; // audio
        }
      }else if(!docSlide.isEmpty()){
        contentType = 6; // file
      }else if(!videoSlide.isEmpty()){
        contentType = 3; // video
        Uri uri = videoSlide.get(0).getThumbnailUri();
        if(uri != null) {
            thumbnailUri = uri.toString();
        }
      }else if(!imageSlide.isEmpty()){
        Slide slide = imageSlide.get(0);
        // A sticker is an image slide whose content type ImageCompressor recognises as a sticker.
        // This does not change the separate isSticker flag.
        if (ImageCompressor.isStickerType(slide.getContentType())){
          contentType = 8; // sticker
        }else {
          contentType = 2; // image
        }
        Uri uri = imageSlide.get(0).getThumbnailUri();
          if (uri != null) {
              thumbnailUri = uri.toString();
          }

      }
    } else if(text != null && text.startsWith("(AntLocation****XidSseDLdsw88996***)")) {
        contentType = 7; // location
    } else {
        contentType = 1; // text
    }
  }

  public SlideDeck getAttachments() {
    return attachments;
  }

  public Recipient getAuthor() {
    return author;
  }

  @Override
  public CharSequence getContent() {
    return text;
  }

  @Override
  public int getContentType() {
    return contentType;
  }

  /**
   * Both click callbacks are deliberately empty implementations of the interface.
   */
  @Override
  public void onClickContent() {

  }

  @Override
  public void onClickCancel() {

  }

  public long getId() {
    return id;
  }

  public String getMsgUUID() {
    return msgUUID;
  }

  /**
   * Returns absent for an id of zero or less. Otherwise it builds a QuoteRecord from the current
   * id, author address, text, attachments and type, with its fourth argument fixed at false.
   */
  public Optional<Quote> getQuote() {
    if (id > 0) {
      return Optional.of(new shared.ant.app.mms.QuoteRecord(id, author.getAddress(), text, false, attachments.asAttachments(), type ));
    }
    return Optional.absent();
  }

  /**
   * 引用消息类型，1-普通消息，2-通知消息.
   */
  @Override
  public int getQuoteType() {
    // Maps type 1 to 1 and any other value, including 0 or 3, to 2.
    return type!= 1 ? 2 :1;
  }

  @Override
  public ConversationQuote getQuoteData() {
    return this;
  }

  public String getText() {
    return text;
  }

  @Override
  public String getThumbnailUri() {
    return thumbnailUri;
  }

  public long getTimestamps() {
    return timestamps;
  }

  @Override
  public String getTitle() {
    return title;
  }

  public int getType() {
    return type;
  }

  /**
   * Type 2 always gets the fixed media-message string. Otherwise the name is chosen in this order:
   * the author's remarks if set; the group nickname, looked up only when the thread is a group and
   * with an empty group key otherwise; then the profile name. If that is still empty, it falls
   * back to the hidden display name for hidden addresses or the formatted short address.
   */
  public void initQuoteInfo(Recipient threadRecipient) {
      if(getType() == 2){
          title = ApplicationContext.getInstance().getString(R.string.AntApp__media_message);
      } else {
          boolean shouldHide = RandomStringUtil.isHiddenAddress(ApplicationContext.getInstance(),author.getAddress());
          // The nickname lookup runs even when remarks are present; its result is then replaced.
          String remark = DatabaseFactory.getGroupMemberDatabase(ApplicationContext.getInstance()).getMemberNickname(author.getAddress().serialize(),(threadRecipient != null && threadRecipient.isGroupRecipient())?threadRecipient.getAddress().serialize():"");
          if(TextUtils.isEmpty(author.getRemarks())) {
              if (TextUtils.isEmpty(remark)) {
                  remark = author.getProfileName();
              }
          }else{
              remark = author.getRemarks();
          }

          if(TextUtils.isEmpty(remark)){
              remark = shouldHide?PreferenceUtil.getHiddenDisplayName(ApplicationContext.getInstance()):Constant.formatDisplayName(author.toShortString());
          }
          title = remark ;
      }
  }

  public boolean isMissing() {
    return missing;
  }

    public boolean isSticker() {
        return isSticker;
    }

    public void setAttachments(SlideDeck attachments) {
    this.attachments = attachments;
  }

  public void setAuthor(Recipient author) {
    this.author = author;
  }

  public void setId(long id) {
    this.id = id;
  }

  public void setMissing(boolean missing) {
    this.missing = missing;
  }

  public void setMsgUUID(String MsgUUID) {
    this.msgUUID = MsgUUID;
  }

    public void setSticker(boolean sticker) {
        isSticker = sticker;
    }

    public void setText(String text) {
    this.text = text;
  }

  public void setTimestamps(long timestamps) {
    this.timestamps = timestamps;
  }
}
