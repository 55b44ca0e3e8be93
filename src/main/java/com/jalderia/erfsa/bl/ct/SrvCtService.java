/*
 * Recomputes each parameter's actual value as count times single value, first letting ScriptProxy
 * run the parameter's auto-calc script when one is named, and returns the given list changed in
 * place.
 */
package com.jalderia.erfsa.bl.ct;

import com.jalderia.erfsa.serializables.erfspec.SerializableErfSpec;
import com.jalderia.erfsa.util.ScriptProxy;

public class SrvCtService {

    public CTParamList calculate(SerializableErfSpec spec, CTParamList paramList) {

        for (CTParam param : paramList.getAll()) {
            String scriptName = param.getAutoCalc();
            if (scriptName != null && !scriptName.trim().equals("")) {
                ScriptProxy.calculateCycleTimeAdder(scriptName, spec, param);
            }

            Double oldValue = param.getActualValue();
            // E.g. count 3 and single value 2.5 give 7.5; changed is set only on a difference and
            // never cleared here.
            Double newValue = param.getCount() * param.getSingleValue();
            if (!oldValue.equals(newValue)) {
                param.setActualValue(newValue);
                param.setChanged(true);
            }
        }

        return paramList;
    }

}
