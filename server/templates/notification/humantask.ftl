<#-- HUMANTASK_CREATION mail (NotificationMgr.notifyHumanTaskCreation): a task waits for the groups. -->
<#escape x as x?html>
<p>${defaultMessage}</p>
<p>ERF: ${(erfSpec.general.erfName)!"Untitled ERF"} (${(erfSpec.specSystem.specIdFormatted)!"-/-"})</p>
<p>Task: ${taskName!}</p>
<p>Module: ${moduleName!}</p>
<#if specLink?has_content>
<p><a href="${specLink}">Open the ERF in EMS</a></p>
</#if>
<p>EMS ${emsEnv!}</p>
</#escape>
