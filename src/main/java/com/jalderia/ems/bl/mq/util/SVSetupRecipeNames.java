/*
 * Collects recipe-naming inputs in a string-keyed map, passes that map to
 * ScriptProxy.generateRecipeName at build time, and reads single entries of the returned map back
 * as strings. The Builder seeds all sixteen input keys with defaults, so the map passed on always
 * holds each key. Setters overwrite single keys, and logicalRecipe and machineRecipe split dotted
 * strings into parts. build applies the namespace flag last, so it overrides machineRecipe
 * whatever the call order.
 */
package com.jalderia.ems.bl.mq.util;

import com.jalderia.erfsa.util.ScriptProxy;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A utility class to compose logical recipe and machine recipe names step by step
 * with a Builder pattern.
 */
public class SVSetupRecipeNames {
    private Map<String,Object> output = new HashMap<>();

    public SVSetupRecipeNames(Builder builder){
        // The map set at the field is replaced here by the script's output, and every getter reads
        // from that output rather than from the builder's input.
        output = ScriptProxy.generateRecipeName(builder.input);
    }

    public String getLogicalRecipeName() {
        // A key absent from the script output yields null, and a non-String value fails with
        // ClassCastException; the same holds for each getter below.
        return (String)output.get("LogicalRecipeName");
    }

    public String getLogicalRecipeVersion() {
        return (String) output.get("LogicalRecipeVersion");
    }

    public String getLogicalRecipe(){
        // String.format prints a null part as "null", so name "ETCH" with a missing version gives
        // "ETCH.null".
        return String.format("%s.%s",getLogicalRecipeName(),getLogicalRecipeVersion());
    }

    public String getRecipeNameSpace(){
        return (String)output.get("RecipeNameSpace");
    }

    public String getRecipeName() {
        return (String) output.get("MachineRecipe");
    }

    public String getRecipeVersion() {
        return (String) output.get("Version");
    }

    public String getMachineRecipe(){
        // An empty namespace still leaves its separator, so "", "ABC", "01" gives ".ABC.01".
        return String.format("%s.%s.%s",getRecipeNameSpace(),getRecipeName(),getRecipeVersion());
    }

    public static class Builder {

        private Map<String, Object> input = new HashMap<>();
        private boolean generateRecipeNameSpace = false;

        public Builder(){
            input.put("ErfID", "");
            input.put("ModuleName", "");
            input.put("ModuleLetter", "");
            // Only input with a non-empty default and no setter, so the script always receives
            // "no" here.
            input.put("separatedLine", "no");
            input.put("RecipeType", "");
            input.put("PD", "");
            input.put("MultiPDNr", "");
            input.put("SplitLot", "");
            input.put("Tool", "");
            input.put("ToolGroup", "");
            input.put("ToolType", "");
            input.put("logicalRecipe", "");
            input.put("logicReciVersion", "");
            input.put("RecipeNameSpace", "");
            input.put("MachineRecipe", "");
            input.put("Version", "");
        }

        public Builder generateRecipeNameSpace(boolean value){
            this.generateRecipeNameSpace = value;
            return this;
        }

        public Builder erfID(String value){
            input.put("ErfID", value);
            return this;
        }

        public Builder moduleName(String value){
            input.put("ModuleName", value);
            return this;
        }

        public Builder moduleLetter(String value){
            input.put("ModuleLetter", value);
            return this;
        }

        public Builder recipeType(String value){
            input.put("RecipeType", value);
            return this;
        }

        public Builder PDID(String value){
            // Drops everything from the last dot on: "PD123.4" becomes "PD123" and "A.B.C" becomes
            // "A.B". A null value is stored as null.
            if(value !=null && value.contains(".")) {
                value= value.substring(0, value.lastIndexOf('.'));
            }
            input.put("PD", value);
            return this;
        }

        public Builder multiPDNr(String value){
            input.put("MultiPDNr", value);
            return this;
        }

        public Builder splitLot(String value){
            input.put("SplitLot", value);
            return this;
        }

        public Builder toolId(String value){
            input.put("Tool", value);
            return this;
        }

        public Builder toolGroup(String value){
            input.put("ToolGroup", value);
            return this;
        }

        public Builder batchTool(boolean value) {
            // Any value other than true stores the empty string, the same as the default.
            input.put("ToolType", value?"BATCH":"");
            return this;
        }

        /**
         * It accepts a logical recipe name, along with its version number.
         * Format: "LogicalRecipeName.LogicalRecipeVersion"
         *
         * In case of an invalid value, the builder substitutes with default values and doesn't throw any exception.
         * You should check the result of the builder by get....() methods.
         * @param value the logical recipe with its version
         * @return this builder
         */
        public Builder logicalRecipe(String value){
            if(value == null){
                input.put("logicalRecipe", "");
                input.put("logicReciVersion", "");
            }else{
                // Splits at the last dot so a name may itself contain dots: "LR.A.2" gives "LR.A"
                // and "2", "LR" gives "LR" and "", and "LR." gives "LR" and "".
                int lastIndexOfDot = value.lastIndexOf('.');
                if(lastIndexOfDot == -1){
                    input.put("logicalRecipe", value);
                    input.put("logicReciVersion", "");
                }
                else {
                    input.put("logicalRecipe", value.substring(0, lastIndexOfDot));
                    input.put("logicReciVersion", value.substring(lastIndexOfDot + 1));
                }
            }
            return this;
        }

        /**
         * It accepts a machine recipe name, complete with prefix and version number.
         * Format: "RecipeNameSpace.MachineRecipeName.MachineRecipeVersion".
         *
         * @param value the machine recipe with its name space and version
         * @return this builder
         */
        public Builder machineRecipe(String value){
            // Null and empty input both clear all three machine recipe parts.
            if(value == null || value.isEmpty()){
                input.put("RecipeNameSpace","");
                input.put("MachineRecipe","");
                input.put("Version","");
            }else {
                // Define the regular expression to match the MachineRecipe pattern
                String regex = "^([^.]*)\\.(.+)\\.([^.]*)$";

                // Compile the regex
                Pattern pattern = Pattern.compile(regex);

                // Match the input string against the regex
                Matcher matcher = pattern.matcher(value);

                // Check if the pattern matches
                if (matcher.matches()) {
                    // Extract components
                    input.put("RecipeNameSpace",matcher.group(1));
                    // Groups 1 and 3 cannot contain dots while group 2 takes the rest, so
                    // "NS.REC.A.03" gives "NS", "REC.A" and "03". At least two dots are needed for
                    // a match.
                    input.put("MachineRecipe",matcher.group(2));
                    input.put("Version",matcher.group(3));
                } else {
                    // Reached for input such as "NS.REC" with exactly one dot: the first dot
                    // splits namespace from name, giving "NS" and "REC", and the version falls
                    // back to "01".
                    if(value.contains(".")){
                        int index = value.indexOf('.');
                        input.put("RecipeNameSpace",value.substring(0, index));
                        input.put("MachineRecipe",value.substring(index + 1));
                        input.put("Version","01");
                    } else {
                        // Without any dot the whole value is the name: "REC" gives "", "REC",
                        // "01".
                        input.put("RecipeNameSpace","");
                        input.put("MachineRecipe",value);
                        input.put("Version","01");
                    }
                }
            }
            return this;
        }

        public SVSetupRecipeNames build(){
            // Applied here rather than in the setter so a namespace set by machineRecipe is
            // cleared even if that setter runs after generateRecipeNameSpace(true).
            if(generateRecipeNameSpace){
                input.put("RecipeNameSpace","");
            }
            return new SVSetupRecipeNames(this);
        }
    }
}
