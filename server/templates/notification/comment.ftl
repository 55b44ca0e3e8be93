<#-- COMMENT mail (NotificationMgr.notifyComment): commentUser added comment to the ERF. -->
<#escape x as x?html>
<p>${defaultMessage}</p>
<p>ERF: ${(erfSpec.general.erfName)!"Untitled ERF"} (${(erfSpec.specSystem.specIdFormatted)!"-/-"})</p>
<p>${commentUser!} commented: ${comment!}</p>
<#if specLink?has_content>
<p><a href="${specLink}">Open the ERF in EMS</a></p>
</#if>
<p>EMS ${emsEnv!}</p>
</#escape>
