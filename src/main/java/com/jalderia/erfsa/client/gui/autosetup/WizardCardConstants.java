/*
 * Holds the fixed string names that identify the wizard cards; as interface fields, each is
 * implicitly public, static and final.
 */
package com.jalderia.erfsa.client.gui.autosetup;

/**
 * Contains constants for wizard card name.
 * 
 */
public interface WizardCardConstants {

    /**
     * Its value equals the simple name of the StartUpCard class.
     */
    String START_UP_CARD = "StartUpCard";

    String COMPILER_CARD = "CompilerCard";

    String EDITOR_CARD = "EditorCard";

    String BRANCH_TYPE_CARD = "BranchTypeCard";

    String GENERATOR_CARD = "GeneratorCard";

    String SAVE_FILES_CARD = "SaveFilesCard";

    String REPAIR_ERF_CARD = "RepairErfCard";

    String REPAIR_ERF_RESULT_CARD = "RepairErfResultCard";

    String REPAIR_ERF_ANNOTATION_CARD = "RepairErfAnnotationCard";
}
