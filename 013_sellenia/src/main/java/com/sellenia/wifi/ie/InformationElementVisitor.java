/*
 * Declares one visit overload per supported element type, 22 in all, so an implementation handles
 * each type in its own method. Java picks an overload from the argument's compile-time type, so a
 * caller must hold the concrete element type to reach the matching method.
 */
package com.sellenia.wifi.ie;

import com.sellenia.wifi.ie.sellenia.SelleniaMeasurementMethodInformationElement;
import com.sellenia.wifi.ie.he.HECapInformationElement;
import com.sellenia.wifi.ie.he.HEOperationInformationElement;

public interface InformationElementVisitor {

	/**
	 * Neither this type nor SecondaryChannelOffsetInformationElement has a factory in the parser's
	 * default lists.
	 */
	void visit(CiscoInformationElement entry);

	void visit(SecondaryChannelOffsetInformationElement entry);

	void visit(SsidInformationElement entry);

	void visit(HtCapInformationElement entry);

	void visit(HtOperationInformationElement entry);

	void visit(AiroNetInformationElement entry);

	void visit(MeruInformationElement entry);

	void visit(VhtCapInformationElement entry);

	void visit(VhtOperationInformationElement entry);

	void visit(HECapInformationElement entry);

    void visit(HEOperationInformationElement entry);

	void visit(SelleniaMeasurementMethodInformationElement entry);

	void visit(ArubaInformationElement entry);

	void visit(SupportedRatesInformationElement entry);

	void visit(ExtendedSupportedRatesInformationElement entry);

	void visit(ExtremeNetworksInformationElement entry);

	void visit(WpaInformationElement entry);

	void visit(RsnInformationElement entry);

	void visit(AerohiveInformationElement entry);

	void visit(CiscoDTPCInformationElement entry);

	void visit(TPCReportInformationElement entry);

    void visit(MistInformationElement entry);

}
