// Prefill of the rework master data (ScriptProxy.getPrefillReworks, EMService.getPrefillRework).
// Binding in: mainpd (String); the constants of SetupConstants.json.
// Out: result, a Map<PDMatcher, ReworkDataResult>: the reworks, limits and responsible operations
// of the main PD as its production route (POR) defines them.
import com.jalderia.ems.api.EMService

result = EMService.getInstance().getPORReworkData(mainpd)
