/*
 * Plain holder for one clickable name in some text: the string plus its start and end offsets,
 * with no checks on their order.
 */
package com.obvonix.wowchat.ignore.moments.show.custom.wordclickedtextview;

/**
 * 文本中一处可点击的名字：文字及其起止位置。
 */
class TextClick {
    private String text;
    private int startPosition;
    private int endPosition;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getStartPosition() {
        return startPosition;
    }

    public void setStartPosition(int startPosition) {
        this.startPosition = startPosition;
    }

    public int getEndPosition() {
        return endPosition;
    }

    public void setEndPosition(int endPosition) {
        this.endPosition = endPosition;
    }
}
