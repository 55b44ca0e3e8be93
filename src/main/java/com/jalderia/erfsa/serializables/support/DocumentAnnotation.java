/*
 * Single annotation made of a severity kind, a text, an optional reference object and a timestamp.
 * It is created only through create, and it has no setters. The static helpers turn a collection
 * of annotations into a newline-separated log, or pick the kind with the highest severity value.
 */
package com.jalderia.erfsa.serializables.support;

import com.jalderia.erfsa.util.Helper;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;

public class DocumentAnnotation implements Serializable {
    
    private static final long serialVersionUID = 1L;

    private DocumentAnnotationKind kind;
    private String annotation;
    private Serializable reference;
    private Date date;
    
    /**
     * Private, so create is the only way to make an instance and the timestamp is always filled
     * in.
     */
    private DocumentAnnotation() {
    }

    public static DocumentAnnotation create(DocumentAnnotationKind kind, String annotation, Serializable reference, Date date) {
        DocumentAnnotation ann = new DocumentAnnotation();
        
        ann.kind = kind;
        // The text passes through Helper.getStringEmpty before it is stored.
        ann.annotation = Helper.getStringEmpty(annotation);
        ann.reference = reference;
        
        // A null date means the annotation is stamped with the time of creation.
        if (date == null)
            ann.date = new Date(System.currentTimeMillis());
        else
            ann.date = date;
        
        return ann;
    }
    
    public DocumentAnnotationKind getKind() {
        return kind;
    }

    public String getAnnotation() {
        return annotation;
    }

    public Serializable getReference() {
        return reference;
    }

    public Date getDate() {
        return date;
    }

    @Override
    public String toString() {
        // Produces "<date> : [ref] : Warning : text". The bracketed part is left out when the
        // reference is null, and "Unknown" stands in for a null kind.
        return Helper.sortableDateTimeLong(date)
            + " : "
            + ((reference == null) ? "" : "[" + reference.toString() + "] : ")
            + ((kind == null) ? "Unknown" : kind.toString())
            + " : "
            + annotation;
    }

    /**
     * Null entries are skipped, and every other entry ends with a newline. An empty collection
     * gives "".
     */
    public static String getAnnotationLog(Collection<DocumentAnnotation> annotations) {
        String annLog = "";
        
        for (DocumentAnnotation ann : annotations)
            if (ann != null)
                annLog += ann.toString() + "\n";
        
        return annLog;
    }
    
    /**
     * Picks the kind with the largest getValue. The comparison starts from 0, so the first kind
     * always wins, and a tie keeps the earlier kind. For INFO(1000), ERROR(3000), WARNING(2000)
     * the result is ERROR. The result is null when there is no non-null entry.
     */
    public static DocumentAnnotationKind getWorstAnnotationKind(Collection<DocumentAnnotation> annotations) {
        DocumentAnnotationKind worst = null;
        
        for (DocumentAnnotation ann : annotations)
            if (ann != null) {
                if (ann.getKind().getValue() > ((worst == null) ? 0 : worst.getValue()))
                    worst = ann.getKind();
            }
        
        return worst;
    }

}
