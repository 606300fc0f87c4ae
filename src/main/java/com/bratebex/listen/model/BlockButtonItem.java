/*
 * Carries a button's label and link target as public fields, with a toString that prints both, as
 * in BlockButtonItem{text='…', url='…'}.
 */
package com.bratebex.listen.model;

public class BlockButtonItem {

    public String text;
    public String url;

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("BlockButtonItem{");
        sb.append("text='").append(text).append('\'');
        sb.append(", url='").append(url).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
