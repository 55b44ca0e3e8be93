${emsPrefix!}Task ${taskName!} ${state!}: ${(erfSpec.general.erfName)!"Untitled ERF"} (${(erfSpec.specSystem.specIdFormatted)!"-/-"})
