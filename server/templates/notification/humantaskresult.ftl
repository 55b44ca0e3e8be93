<#-- HUMANTASK_RESULT mail (NotificationMgr.notifyHumanTaskResult): a task of the ERF was completed with state. -->
<#escape x as x?html>
<p>${defaultMessage}</p>
<p>ERF: ${(erfSpec.general.erfName)!"Untitled ERF"} (${(erfSpec.specSystem.specIdFormatted)!"-/-"})</p>
<p>Task: ${taskName!}</p>
<p>Module: ${moduleName!}</p>
<p>Result: ${state!}</p>
<#if comment?has_content>
<p>${commentUser!} commented: ${comment}</p>
</#if>
<#if specLink?has_content>
<p><a href="${specLink}">Open the ERF in EMS</a></p>
</#if>
<p>EMS ${emsEnv!}</p>
</#escape>
