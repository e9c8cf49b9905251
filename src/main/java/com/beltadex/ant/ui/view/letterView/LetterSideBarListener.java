package com.beltadex.ant.ui.view.letterView;

/** Hears which index letter the finger is on in a ZzLetterSideBar. */
public interface LetterSideBarListener {

    /** The finger moved onto a letter; position is the list row it jumped to, or -1 if none has it. */
    void onLetterChanged(String letter, int position);

    /** The finger left the side bar. */
    void onTouchUp();
}
