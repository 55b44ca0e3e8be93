/*
 * Abstract base that gives subclasses an ordered, serializable list of DocumentAnnotation entries.
 * The add, remove and retain methods change that list. Finding the worst severity and building the
 * text log are passed to static helpers in DocumentAnnotation.
 */
package com.jalderia.erfsa.serializables.support;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;

public abstract class AnnotableObject implements Serializable {
    
    private static final long serialVersionUID = 1L;
    
    /**
     * ArrayList keeps the order of insertion and allows the same annotation to be added twice.
     */
    private Collection<DocumentAnnotation> annotations = new ArrayList<DocumentAnnotation>();
    
    /**
     * A null argument is ignored and gives false. Otherwise the result is true, because
     * ArrayList.add always returns true.
     */
    public boolean addAnnotation(DocumentAnnotation annotation) {
        boolean res = false;
        
        if (annotation != null)
            res |= annotations.add(annotation);
        
        return res;
    }
    
    /**
     * These overloads build the annotation through DocumentAnnotation.create. Where no date is
     * passed, or the date is null, create stamps the current time.
     */
    public boolean addAnnotation(DocumentAnnotationKind kind, String annotation) {
        return annotations.add(DocumentAnnotation.create(kind, annotation, null, null));
    }
    
    public boolean addAnnotation(DocumentAnnotationKind kind, String annotation, Date date) {
        return annotations.add(DocumentAnnotation.create(kind, annotation, null, date));
    }
    
    public boolean addAnnotation(DocumentAnnotationKind kind, String annotation, Serializable reference, Date date) {
        return annotations.add(DocumentAnnotation.create(kind, annotation, reference, date));
    }
    
    /**
     * A null collection gives false and leaves the list unchanged. An empty collection also gives
     * false, because addAll added nothing.
     */
    public boolean addAnnotations(Collection<DocumentAnnotation> annotations) {
        return (annotations != null) && this.annotations.addAll(annotations);
    }
    
    /**
     * Read-only live view. It shows later changes to the list, and any attempt to change it throws
     * UnsupportedOperationException.
     */
    public Collection<DocumentAnnotation> getAnnotations() {
        return Collections.unmodifiableCollection(annotations);
    }
    
    /**
     * Returns null when the list holds no annotation.
     */
    public DocumentAnnotationKind getWorstAnnotationKind() {
        return DocumentAnnotation.getWorstAnnotationKind(annotations);
    }
    
    public String getAnnotationLog() {
        return DocumentAnnotation.getAnnotationLog(annotations);
    }
    
    public void clearAnnotations() {
        annotations.clear();
    }
    
    /**
     * DocumentAnnotation does not override equals, so removal matches the same object, not an
     * annotation with equal fields.
     */
    public boolean removeAnnotation(DocumentAnnotation annotation) {
        return annotations.remove(annotation);
    }
    
    public boolean removeAnnotations(Collection<DocumentAnnotation> annotations) {
        return this.annotations.removeAll(annotations);
    }

    /**
     * Keeps only the annotations that are the same objects as entries in the given collection and
     * removes all the rest.
     */
    public boolean retainAnnotation(Collection<DocumentAnnotation> annotations) {
        return this.annotations.retainAll(annotations);
    }
}
