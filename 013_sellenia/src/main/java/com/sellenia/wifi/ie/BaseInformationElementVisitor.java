/*
 * Implements InformationElementVisitor with an empty body for every overload. A subclass overrides
 * only the element types it handles, and all other elements pass through silently. Each element's
 * accept calls visitor.visit(this), and the compiler picks the overload from the element's static
 * type.
 */
package com.sellenia.wifi.ie;

import com.sellenia.wifi.ie.sellenia.SelleniaMeasurementMethodInformationElement;
import com.sellenia.wifi.ie.he.HECapInformationElement;
import com.sellenia.wifi.ie.he.HEOperationInformationElement;

public class BaseInformationElementVisitor implements InformationElementVisitor {

	public void visit(CiscoInformationElement ie) {
	}

	public void visit(SecondaryChannelOffsetInformationElement ie) {
	}

	public void visit(SsidInformationElement ie) {
	}

	public void visit(HtCapInformationElement ie) {
	}

	public void visit(HtOperationInformationElement ie) {
	}

	public void visit(AiroNetInformationElement ie) {
	}

	public void visit(MeruInformationElement ie) {
	}

	public void visit(VhtCapInformationElement ie) {
	}

	public void visit(VhtOperationInformationElement ie) {
	}

	public void visit(HECapInformationElement ie) {
	}

	public void visit(HEOperationInformationElement ie) {
	}

	public void visit(SelleniaMeasurementMethodInformationElement ie) {
	}

	public void visit(ArubaInformationElement ie) {
	}
	
	public void visit(SupportedRatesInformationElement ie) {
	}
	
	public void visit(ExtendedSupportedRatesInformationElement ie) {
	}

    public void visit(ExtremeNetworksInformationElement ie) {
    }

    public void visit(WpaInformationElement ie) {
    }
    
    public void visit(RsnInformationElement ie) {
    }
    
    public void visit(AerohiveInformationElement ie) {
    }

	public void visit(CiscoDTPCInformationElement ie) {
	}

	public void visit(MistInformationElement ie) {
	}

	public void visit(TPCReportInformationElement ie) {
	}

}
