/*
 * Carries an image's type and URL as public fields, with a toString that prints both, as in
 * BlockImageItem{type='…', url='…'}.
 */
package com.bratebex.listen.model;

public class BlockImageItem {

    public String type;
    public String url;

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("BlockImageItem{");
        sb.append("type='").append(type).append('\'');
        sb.append(", url='").append(url).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
