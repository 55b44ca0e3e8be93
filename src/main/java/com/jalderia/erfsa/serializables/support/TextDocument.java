/*
 * Annotated text buffer that carries a file name and a description. create sets up an empty
 * buffer, append adds text to the end, and concatenate adds another document's text and copies its
 * annotation entries into this one.
 */
package com.jalderia.erfsa.serializables.support;

import java.io.Serializable;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public class TextDocument extends AnnotableObject implements Serializable {

    private static final long serialVersionUID = 1L;

    private String fileName;
    private String description;

    private StringBuilder content;

    /**
     * Private, so create is the only way to make an instance and content is never null.
     */
    private TextDocument() {
    }

    public static TextDocument create(String fileName, String description) {
        TextDocument textDocument = new TextDocument();
        textDocument.fileName = fileName;
        textDocument.description = description;
        textDocument.content = new StringBuilder();

        return textDocument;
    }

    public void append(String string) {
        this.content.append(string);
    }

    /**
     * Appends the object's toString text. A String argument resolves to the String overload above
     * instead.
     */
    public void append(Object anything) {
        this.content.append(anything.toString());
    }

    /**
     * A null argument is ignored. The other document's annotation objects are added by reference,
     * so both documents then hold the same entries, placed after this document's own.
     */
    public void concatenate(TextDocument doc) {
        if (doc != null) {
            this.content.append(doc.getContent());
            this.addAnnotations(doc.getAnnotations());
        }
    }

    public String getFileName() {
        return fileName;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Returns a snapshot, so later appends do not change a string already returned.
     */
    public String getContent() {
        return content.toString();
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
                .append("fileName", fileName)
                .append("description", description)
                .append("content", content)
                .append("annotations", getAnnotations()).toString();
    }

}
