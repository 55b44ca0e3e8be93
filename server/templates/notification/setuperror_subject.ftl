${emsPrefix!}${ruleType!} ${ruleCase!}: ${(erfSpec.general.erfName)!"Untitled ERF"} (${(erfSpec.specSystem.specIdFormatted)!"-/-"})
