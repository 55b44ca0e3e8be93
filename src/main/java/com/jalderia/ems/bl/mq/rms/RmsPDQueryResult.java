/*
 * Collects the context query outcomes for one PD query, keyed by recipe and equipment. Two flags
 * are updated on each add, so the summary checks need no rescan. The two equipment methods scan
 * the map to list the tools whose recipes failed or got no answer, sorted and without duplicates.
 */
package com.jalderia.ems.bl.mq.rms;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public class RmsPDQueryResult implements Serializable
{

    private static final long serialVersionUID = -8148634156585738481L;

    /**
     * Insertion order is kept. A second add with the same recipe and equipment replaces the stored
     * result, but the flags still reflect the earlier one.
     */
    private Map<Key, RmsContextQueryResult> resultMap = new LinkedHashMap<Key, RmsContextQueryResult>();

    private boolean allRecipesAvailable = true;
    private boolean allRecipesReturned = true;

    public void add(RmsContextQuery rmsContextQuery, RmsContextQueryResult rmsContextQueryResult)
    {
        Key key = new Key(rmsContextQuery);
        resultMap.put(key, rmsContextQueryResult);

        // Only a non-null unsuccessful result clears allRecipesAvailable; a null result clears
        // only allRecipesReturned. Example: adding a success and then a null leaves available true
        // and returned false.
        allRecipesAvailable &= rmsContextQueryResult == null || rmsContextQueryResult.isSuccess();
        allRecipesReturned &= rmsContextQueryResult != null;
    }

    public boolean isEmpty()
    {
        return resultMap.isEmpty();
    }

    public boolean isAllRecipesAvailable()
    {
        // An empty result reports false here, even though the flag starts true.
        return allRecipesAvailable && !resultMap.isEmpty();
    }

    public boolean isAllRecipesReturned()
    {
        // Unlike isAllRecipesAvailable, this is true when nothing was added.
        return allRecipesReturned;
    }

    public List<String> getEquipmentsForUnavailableRecipes()
    {
        // The TreeSet removes duplicate equipment ids and sorts them.
        Set<String> result = new TreeSet<String>();

        for (Map.Entry<Key, RmsContextQueryResult> entry : resultMap.entrySet())
        {
            RmsContextQueryResult queryResult = entry.getValue();
            if (queryResult != null && !queryResult.isSuccess())
            {
                result.add(entry.getKey().getEquipmentId());
            }
        }

        return new ArrayList<String>(result);
    }

    public List<String> getEquipmentsForUnreturnedRecipes()
    {
        Set<String> result = new TreeSet<String>();

        for (Map.Entry<Key, RmsContextQueryResult> entry : resultMap.entrySet())
        {
            if (entry.getValue() == null)
            {
                result.add(entry.getKey().getEquipmentId());
            }
        }

        return new ArrayList<String>(result);
    }

    public RmsContextQueryResult getResult(RmsContextQuery rmsContextQuery)
    {
        // Rebuilding the key lets a different query object with the same namespace, name and
        // equipment find the stored entry.
        Key key = new Key(rmsContextQuery);

        return resultMap.get(key);
    }

    @Override
    public String toString()
    {

        return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
            .append("resultMap", resultMap)
            .append("allRecipesAvailable", allRecipesAvailable)
            .append("allRecipesReturned", allRecipesReturned)
        .toString();
    }

    /**
     * Identity of an entry: the recipe string and the equipment id.
     */
    private static class Key implements Serializable
    {
        private static final long serialVersionUID = 1493543163271384049L;

        private String recipe;
        private String equipmentId;

        public Key(RmsContextQuery rmsContextQuery)
        {

            // Example: namespace "NS" and name "R1" give "NS.R1". A null part is concatenated as
            // "null".
            this.recipe = rmsContextQuery.getRecipeNamespace() + "." + rmsContextQuery.getRecipeName();
            this.equipmentId = rmsContextQuery.getEquipment();
        }

        public String getEquipmentId()
        {
            return equipmentId;
        }

        /**
         * Uses the same two fields as equals, with null counting as 0, so equal keys hash alike.
         */
        @Override
        public int hashCode()
        {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((recipe == null) ? 0 : recipe.hashCode());
            result = prime * result + ((equipmentId == null) ? 0 : equipmentId.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj)
        {
            if (this == obj)
            {
                return true;
            }
            if (obj == null)
            {
                return false;
            }
            if (getClass() != obj.getClass())
            {
                return false;
            }
            Key other = (Key) obj;
            if (recipe == null)
            {
                if (other.recipe != null)
                {
                    return false;
                }
            }
            else if (!recipe.equals(other.recipe))
            {
                return false;
            }
            if (equipmentId == null)
            {
                if (other.equipmentId != null)
                {
                    return false;
                }
            }
            else if (!equipmentId.equals(other.equipmentId))
            {
                return false;
            }
            return true;
        }

    }

}
