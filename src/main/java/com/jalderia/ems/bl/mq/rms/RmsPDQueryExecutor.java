/*
 * Runs the context queries of many PD queries as one batch through a
 * SoapOverMQMultiRequestExecutor. It then regroups the answers by PD query into one
 * RmsPDQueryResult each, in input order. A context query with no answer is recorded with a null
 * result, which RmsPDQueryResult counts as not returned.
 */
package com.jalderia.ems.bl.mq.rms;

import com.jalderia.ems.bl.mq.SoapOverMQMultiRequestExecutor;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RmsPDQueryExecutor
{

    private SoapOverMQMultiRequestExecutor<RmsContextQuery, RmsContextQueryResult> rilSoapOverMQRequestExecutor;

    public RmsPDQueryExecutor(SoapOverMQMultiRequestExecutor<RmsContextQuery, RmsContextQueryResult> rilSoapOverMQRequestExecutor)
    {
        this.rilSoapOverMQRequestExecutor = rilSoapOverMQRequestExecutor;
    }

    public List<RmsPDQueryResult> execute(List<RmsPDQuery> queries)
    {
        List<RmsPDQueryResult> result = new ArrayList<RmsPDQueryResult>();

        // Remembers each PD query's own list so the answers can be regrouped after the single
        // batch call.
        Map<RmsPDQuery, List<RmsContextQuery>> pdQueryToContextQueriesMap = new LinkedHashMap<RmsPDQuery, List<RmsContextQuery>>();
        List<RmsContextQuery> allContextQueries = new ArrayList<RmsContextQuery>();

        for (RmsPDQuery query : queries)
        {
            List<RmsContextQuery> contextQueries = query.getContextQueries();
            pdQueryToContextQueriesMap.put(query, contextQueries);
            allContextQueries.addAll(contextQueries);
        }

        // All context queries go out in one call; answers come back keyed by context query.
        Map<RmsContextQuery, RmsContextQueryResult> queryResult = rilSoapOverMQRequestExecutor.execute(allContextQueries);

        for(RmsPDQuery rmsPDQuery : queries)
        {
            RmsPDQueryResult rmsPDQueryResult = new RmsPDQueryResult();

            List<RmsContextQuery> rmsContextQueryList =  pdQueryToContextQueriesMap.get(rmsPDQuery);
            for (RmsContextQuery rmsContextQuery : rmsContextQueryList)
            {
                // Null when the executor returned no entry for this context query.
                RmsContextQueryResult rmsContextQueryResult = queryResult.get(rmsContextQuery);
                rmsPDQueryResult.add(rmsContextQuery, rmsContextQueryResult);
            }

            result.add(rmsPDQueryResult);
        }

        return result;
    }

}
