/*
 * Names element IDs by number and turns a raw ID back into its constant. getByID scans the
 * constants in declaration order and falls back to UNKNOWN, so the ID values in the list, not the
 * constant order, decide lookups. toString shows both name and number for logs.
 */
package com.sellenia.wifi.ie;

public enum InformationElementID {
	
    /**
     * Constants follow ascending ID order with gaps; an ID between listed values, such as 20 or
     * 47, resolves to UNKNOWN.
     */
    SSID(0),
    Supported_rates(1),
    FH_Parameter_Set(2),
    DSSS_Parameter_Set(3),
    CF_Parameter_Set(4),
    TIM(5),
    IBSS_Parameter_Set(6),
    Country(7),
    Hopping_Pattern_Parameters(8),
    Hopping_Pattern_Table(9),
    Request(10),
    BSS_Load(11),
    EDCA_Parameter_Set(12),
    TSPEC(13),
    TCLAS(14),
    Schedule(15),
    Challenge_text(16),
    Power_Constraint(32),
    Power_Capability(33),
    TPC_Request(34),
    TPC_Report(35),
    Supported_Channels(36),
    Channel_Switch_Announcement(37),
    Measurement_Request(38),
    Measurement_Report(39),
    Quiet(40),
    IBSS_DFS(41),
    ERP(42),
    TS_Delay(43),
    TCLAS_Processing(44),
    HT_Capabilities(45),
    QoS_Capability(46),
    RSN(48),
    Extended_Supported_Rates(50),
    AP_Channel_Report(51),
    Neighbor_Report(52),
    RCPI(53),
    Mobility_Domain(54),
    Fast_BSS_Transition(55),
    Timeout_Interval(56),
    RIC_Data(57),
    DSE_Registered_Location(58),
    Supported_Operating_Classes(59),
    Extended_Channel_Switch_Announcement(60),
    HT_Operation(61),
    Secondary_Channel_Offset(62),
    BSS_Average_Access_Delay(63),
    Antenna(64),
    RSNI(65),
    Measurement_Pilot_Transmission(66),
    BSS_Available_Admission_Capacity(67),
    BSS_AC_Access_Delay(68),
    Time_Advertisement(69),
    RM_Enabled_Capabilities(70),
    Multiple_BSSID(71),
    BSS_Coexistence(72),
    BSS_Intolerant_Channel_Report(73),
    Overlapping_BSS_Scan_Parameters(74),
    RIC_Descriptor(75),
    Management_MIC(76),
    Event_Request(78),
    Event_Report(79),
    Diagnostic_Request(80),
    Diagnostic_Report(81),
    Location_Parameters(82),
    Nontransmitted_BSSID_Capability(83),
    SSID_List(84),
    Multiple_BSSID_Index(85),
    FMS_Descriptor(86),
    FMS_Request(87),
    FMS_Response(88),
    QoS_Traffic_Capability(89),
    BSS_Max_Idle_Period(90),
    TFS_Request(91),
    TFS_Response(92),
    WNM_Sleep_Mode(93),
    TIM_Broadcast_Request(94),
    TIM_Broadcast_Response(95),
    Collocated_Interference_Report(96),
    Channel_Usage(97),
    Time_Zone(98),
    DMS_Request(99),
    DMS_Response(100),
    Link_Identifier(101),
    Wakeup_Schedule(102),
    Channel_Switch_Timing(104),
    PTI_Control(105),
    TPU_Buffer_Status(106),
    Interworking(107),
    Advertisement_Protocol(108),
    Expedited_Bandwidth_Request(109),
    QoS_Map_Set(110),
    Roaming_Consortium(111),
    Emergency_Alert_Identifier(112),
    Mesh_Configuration(113),
    Mesh_ID(114),
    Mesh_Link_Metric_Report(115),
    Congestion_Notification(116),
    Mesh_Peering_Management(117),
    Mesh_Channel_Switch_Parameters(118),
    Mesh_Awake_Window(119),
    Beacon_Timing(120),
    MCCAOP_Setup_Request(121),
    MCCAOP_Setup_Reply(122),
    MCCAOP_Advertisement(123),
    MCCAOP_Teardown(124),
    GANN(125),
    RANN(126),
    Extended_Capabilities(127),
    PREQ(130),
    PREP(131),
    PERR(132),
    PXU(137),
    PXUC(138),
    Authenticated_Mesh_Peering_Exchange(139),
    MIC(140),
    Destination_URI(141),
    U_APSD_Coexistence(142),
    MCCAOP_Advertisement_Overview(174),
    VHT_Capabilities(191),
    VHT_Operation(192),
    Extended_BSS_Load(193),
    Wide_Bandwidth_Channel_Switch(194),
    VHT_Transmit_Power_Envelope(195),
    Channel_Switch_Wrapper(196),
    AID(197),
    Quiet_Channel(198),
    Operating_Mode_Notification(199),
    /**
     * 221 is also the ID the parser treats as vendor-specific, where the first three body bytes
     * hold an OUI.
     */
    Vendor_Specific(221),

	// Act as default.
	UNKNOWN(-1)
	;

	/**
	 * Set once by the constructor; it holds -1 only for UNKNOWN.
	 */
	private int elementID;

	/**
	 * 
	 * @param id
	 *            IE ID of {@link InformationElementID}
     * @return Information Element ID
	 */
	public static InformationElementID getByID(int id) {

		// values() builds a fresh array on each call, and the loop walks the constants until one
		// matches, so getByID(48) returns RSN.
		for (InformationElementID ieID : values()) {
			if (ieID.elementID == id) {
				return ieID;
			}
		}

		// Reached for any ID with no constant, including every value outside 0 to 255 except -1,
		// which matches UNKNOWN itself inside the loop.
		return UNKNOWN;
	}
	
	InformationElementID(int ID){
		this.elementID = ID;
	}

	@Override
	public String toString() {
		// RSN prints as "RSN(48)" and an unmatched ID as "UNKNOWN(-1)", since the raw ID is not
		// kept.
		return name() +"("+elementID+")";
	}
}
