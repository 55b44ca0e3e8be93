<#-- SETUPERROR mail (NotificationMgr.notifySetupError: title and missingValues) and CLEANUPERROR mail
     (notifyCleanupRecoveryFailed: the results of the cleanup execution and recovery). -->
<#escape x as x?html>
<p>${defaultMessage}</p>
<p>ERF: ${(erfSpec.general.erfName)!"Untitled ERF"} (${(erfSpec.specSystem.specIdFormatted)!"-/-"})</p>
<#if title??>
<p>${title}</p>
</#if>
<#if missingValues?? && missingValues?has_content>
<ul>
<#list missingValues as value>
<li>${value!}</li>
</#list>
</ul>
</#if>
<#if cleanupExecutionResult??>
<p>Cleanup execution:</p>
<ul>
<#list cleanupExecutionResult as entry>
<li>${(entry.key.identifier)!}: ${(entry.value.severity)!} ${(entry.value.message)!}</li>
</#list>
</ul>
</#if>
<#if cleanupRecoveryResult??>
<p>Cleanup recovery:</p>
<ul>
<#list cleanupRecoveryResult as entry>
<li>${(entry.key.identifier)!}: ${(entry.value.severity)!} ${(entry.value.message)!}</li>
</#list>
</ul>
</#if>
<#if specLink?has_content>
<p><a href="${specLink}">Open the ERF in EMS</a></p>
</#if>
<p>EMS ${emsEnv!}</p>
</#escape>
