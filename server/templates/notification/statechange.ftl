<#-- STATECHANGE mail (NotificationMgr.notifyStateChange): the ERF reached the state ruleCase. -->
<#escape x as x?html>
<p>${defaultMessage}</p>
<p>ERF: ${(erfSpec.general.erfName)!"Untitled ERF"} (${(erfSpec.specSystem.specIdFormatted)!"-/-"})</p>
<p>New state: ${ruleCase!}</p>
<#if comment?has_content>
<p>Comment: ${comment}</p>
</#if>
<#if specLink?has_content>
<p><a href="${specLink}">Open the ERF in EMS</a></p>
</#if>
<p>EMS ${emsEnv!}</p>
</#escape>
