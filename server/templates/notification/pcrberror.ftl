<#-- PCRB_ERROR mail (NotificationMgr.notifyPcrbCommunicationFailed): the PCRB system could not be reached for a lot. -->
<#escape x as x?html>
<p>${defaultMessage}</p>
<p>ERF: ${(erfSpec.general.erfName)!"Untitled ERF"} (${(erfSpec.specSystem.specIdFormatted)!"-/-"})</p>
<p>Lot: ${lotName!}</p>
<p>PCRB: ${pcrbNumber!}</p>
<p>Operation: ${operation!}</p>
<p>Error: ${errorMessage!}</p>
<#if specLink?has_content>
<p><a href="${specLink}">Open the ERF in EMS</a></p>
</#if>
<p>EMS ${emsEnv!}</p>
</#escape>
