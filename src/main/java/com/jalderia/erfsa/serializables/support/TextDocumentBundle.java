/*
 * Named, ordered list of TextDocument objects, set up by create. concatenate appends another
 * bundle's documents in their order; the document objects are the same ones, not copies.
 */
package com.jalderia.erfsa.serializables.support;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TextDocumentBundle implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<TextDocument> textDocuments;
    private String name;

    private TextDocumentBundle() {
    }

    public static TextDocumentBundle create(String name) {
        TextDocumentBundle textDocumentBundle = new TextDocumentBundle();
        textDocumentBundle.textDocuments = new ArrayList<TextDocument>();
        textDocumentBundle.name = name;
        return textDocumentBundle;
    }

    public void add(TextDocument textDocument) {
        this.textDocuments.add(textDocument);
    }

    /**
     * A null bundle is ignored.
     */
    public void concatenate(TextDocumentBundle bundle) {
        if (bundle != null)
            for (TextDocument doc : bundle.getTextDocuments())
                this.add(doc);
    }

    /**
     * Returns the internal list itself, so adding or removing through it changes this bundle.
     */
    public List<TextDocument> getTextDocuments() {
        return textDocuments;
    }

    public int size() {
        return this.textDocuments.size();
    }

    public String getName() {
        return name;
    }
}
