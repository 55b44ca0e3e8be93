${emsPrefix!}PCRB communication failed for lot ${lotName!}: ${(erfSpec.general.erfName)!"Untitled ERF"} (${(erfSpec.specSystem.specIdFormatted)!"-/-"})
