${emsPrefix!}ERF ${ruleCase!}: ${(erfSpec.general.erfName)!"Untitled ERF"} (${(erfSpec.specSystem.specIdFormatted)!"-/-"})
