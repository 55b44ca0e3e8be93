<#-- LOTASSIGN mail (NotificationMgr.notifyLotAssign): lots were attached to the ERF. -->
<#escape x as x?html>
<p>${defaultMessage}</p>
<p>ERF: ${(erfSpec.general.erfName)!"Untitled ERF"} (${(erfSpec.specSystem.specIdFormatted)!"-/-"})</p>
<#if comment?has_content>
<p>${comment}</p>
</#if>
<#if specLink?has_content>
<p><a href="${specLink}">Open the ERF in EMS</a></p>
</#if>
<p>EMS ${emsEnv!}</p>
</#escape>
