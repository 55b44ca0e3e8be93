/*
 * Declares the SOAP contract for three remote operations. Each takes one request wrapper from the
 * types package and returns its matching response wrapper. Callers get an implementation from
 * PCRBService.getEMStoPCRB. The JAX-WS runtime turns each call into a SOAP exchange, and a remote
 * fault is thrown as GeneralPcrbFault or InvalidPcrbNoFault.
 */
package com.jalderia.ems.external.pcrb;

import com.jalderia.ems.external.pcrb.types.GetLotCount;
import com.jalderia.ems.external.pcrb.types.GetLotCountResponse;
import com.jalderia.ems.external.pcrb.types.ObjectFactory;
import com.jalderia.ems.external.pcrb.types.UpdateLotAttachList;
import com.jalderia.ems.external.pcrb.types.UpdateLotAttachListResponse;
import com.jalderia.ems.external.pcrb.types.ValidateApprovalStatus;
import com.jalderia.ems.external.pcrb.types.ValidateApprovalStatusResponse;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;
import javax.xml.bind.annotation.XmlSeeAlso;

/**
 * BARE style sends each request object as the whole SOAP body, so the element names and namespace
 * below must match the schema exactly. XmlSeeAlso registers the ObjectFactory types, including the
 * fault elements, with JAXB.
 */
@WebService(targetNamespace = "http://jalderia.com/PCRB/integration/", name = "EMStoPCRB")
@XmlSeeAlso({ObjectFactory.class})
@SOAPBinding(parameterStyle = SOAPBinding.ParameterStyle.BARE)
public interface EMStoPCRB {

    // The reply body must carry an element with this result name, or it will not bind to the
    // response class.
    @WebResult(name = "GetLotCountResponse", targetNamespace = "http://jalderia.com/PCRB/integration/", partName = "parameters")
    @WebMethod(operationName = "GetLotCount")
    public GetLotCountResponse getLotCount(
        @WebParam(partName = "parameters", name = "GetLotCount", targetNamespace = "http://jalderia.com/PCRB/integration/")
        GetLotCount parameters
    ) throws GeneralPcrbFault, InvalidPcrbNoFault;

    // The response carries remainingLotCount as an int.
    @WebResult(name = "UpdateLotAttachListResponse", targetNamespace = "http://jalderia.com/PCRB/integration/", partName = "parameters")
    @WebMethod(operationName = "UpdateLotAttachList")
    public UpdateLotAttachListResponse updateLotAttachList(
        @WebParam(partName = "parameters", name = "UpdateLotAttachList", targetNamespace = "http://jalderia.com/PCRB/integration/")
        UpdateLotAttachList parameters
    ) throws GeneralPcrbFault, InvalidPcrbNoFault;

    // The response carries a PCRBApprovalStatus, either APPROVED or PENDING.
    @WebResult(name = "ValidateApprovalStatusResponse", targetNamespace = "http://jalderia.com/PCRB/integration/", partName = "parameters")
    @WebMethod(operationName = "ValidateApprovalStatus")
    public ValidateApprovalStatusResponse validateApprovalStatus(
        @WebParam(partName = "parameters", name = "ValidateApprovalStatus", targetNamespace = "http://jalderia.com/PCRB/integration/")
        ValidateApprovalStatus parameters
    ) throws GeneralPcrbFault, InvalidPcrbNoFault;
}
