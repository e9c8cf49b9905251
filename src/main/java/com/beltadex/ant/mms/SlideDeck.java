package com.beltadex.ant.mms;

import com.beltadex.ant.attachments.Attachment;
import com.beltadex.ant.ui.chat.SlideLayoutInfo;
import com.beltadex.ant.ui.chat.SlideLayoutUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The slides (attachments) of one message, in order.
 */
public class SlideDeck {

    /** How a media message is shown: one item, or several as an album. */
    public enum DataType {
        Normal, Album, FileSet
    }

    private final List<Slide> slides = new ArrayList<>();

    public SlideDeck() {
    }

    public SlideDeck(List<Slide> slides) {
        this.slides.addAll(slides);
    }

    public void addSlide(Slide slide) {
        slides.add(slide);
    }

    /** The slides themselves (not a copy): changes to the list change the deck. */
    public List<Slide> getSlides() {
        return slides;
    }

    public Slide getFirstSlide() {
        return slides.isEmpty() ? null : slides.get(0);
    }

    /** The first image or video, whose picture stands for the message. */
    public Slide getThumbnailSlide() {
        for (Slide slide : slides) {
            if (slide.hasImage() || slide.hasVideo()) {
                return slide;
            }
        }
        return null;
    }

    /** The first audio slide, for the voice player; null when there is none. */
    public Attachment2 getVoiceAttachment() {
        for (Slide slide : slides) {
            if (slide instanceof Attachment2) {
                return (Attachment2) slide;
            }
        }
        return null;
    }

    public List<Attachment> asAttachments() {
        List<Attachment> attachments = new ArrayList<>();
        for (Slide slide : slides) {
            attachments.add(slide.asAttachment());
        }
        return attachments;
    }

    /** The first attachment whose data has not been downloaded; null when all are here. */
    public Attachment getUndownloadedAttachment() {
        for (Slide slide : slides) {
            if (slide.getTransferState() != Attachment.TRANSFER_PROGRESS_DONE
                    && slide.getTransferState() != Attachment.TRANSFER_PROGRESS_EXPIRED) {
                return slide.asAttachment();
            }
        }
        return null;
    }

    public boolean hasUndownloadedSlides() {
        return getUndownloadedAttachment() != null;
    }

    /** Some attachment expires once it has been opened. */
    public boolean isExpirable() {
        for (Slide slide : slides) {
            if (slide.asAttachment().getExpirTimestamp() > 0) {
                return true;
            }
        }
        return false;
    }

    /** How the deck's pictures and videos are arranged as an album. */
    public SlideLayoutInfo getLayoutInfo() {
        List<Slide> media = new ArrayList<>();
        for (Slide slide : slides) {
            if (slide.hasImage() || slide.hasVideo()) {
                media.add(slide);
            }
        }
        return SlideLayoutUtil.layout(media);
    }

    public DataType getDataType() {
        int media = 0;
        for (Slide slide : slides) {
            if (slide.hasImage() || slide.hasVideo()) {
                media++;
            }
        }
        return media > 1 ? DataType.Album : DataType.Normal;
    }

    /** Some slide is an audio, a document, a video or a picture. */
    public boolean containsMediaSlide() {
        for (Slide slide : getSlides()) {
            if (slide.hasAudio() || slide.hasDocument() || slide.hasVideo() || slide.hasImage()) return true;
        }
        return false;
    }
}
