/*
 * Checks that ValidatorLoader returns the autosetup validators in their expected order, compared
 * by simple class name.
 */
package com.jalderia.erfsa.client.bl.validation;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ValidatorLoaderTest
{
    @Test
    public void autosetupValidatorsAreRegisteredAndSortedBySortOrder()
    {
        List<String> names = new ArrayList<String>();
        for (AutosetupValidatorInterface validator : new ValidatorLoader().getAutosetupValidators())
        {
            names.add(validator.getClass().getSimpleName());
        }
        // equal sort orders (10) keep the order of the registration
        assertEquals(Arrays.asList("PhotoLayerValidator", "RouteOperationExistenceValidator", "CarrierCategoryValidator",
                "ReworkValidator", "AutoSeparateValidator"), names);
    }
}
