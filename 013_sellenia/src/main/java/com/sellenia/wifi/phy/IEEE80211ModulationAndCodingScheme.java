/*
 * Catalogues Wi-Fi modulation and coding schemes as enum constants. Each constant holds one table
 * row: band, modulation, reference rate, coding rate, PHY kind, constellation size M and data bits
 * per symbol. The N, AC and AX rows also carry a one-stream MCS index. Bit rates come from one of
 * two paths. Rows with an MCS index divide their data bits per symbol by a symbol duration chosen
 * from the guard interval, and the other rows return their fixed reference rate. Static helpers
 * filter constants by band, collect their non-HT rates, print sorted sets of them and compare them
 * by reference rate.
 */
package com.sellenia.wifi.phy;

import com.sellenia.wifi.WlanBand;
import com.sellenia.wifi.ie.helper.GuardIntervalMode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Constants are grouped by band in declaration order A, B, G, N, AC, AX, then UNDEFINED. That
 * order is the natural ordering used by the sort in toString(Collection) and the order in which
 * getAllSchemesFor returns results. The B rows carry NaN data bits per symbol and no MCS index, so
 * their bit rate always comes from the reference rate.
 */
public enum IEEE80211ModulationAndCodingScheme  {    
	//  A
/*                  		  technology     modulation          rate    coding-rate   phy   M  data bits per symbol */
	 IEEE80211_A_6(WlanBand.A,   IEEE80211Modulation.BPSK,    IEEE80211ReferenceRate.R6,  IEEE80211CodingRate.CR_1_PER_2, IEEE80211PhyImplementation.OFDM,  2,  24.0),
	 IEEE80211_A_9(WlanBand.A,   IEEE80211Modulation.BPSK,    IEEE80211ReferenceRate.R9,  IEEE80211CodingRate.CR_3_PER_4, IEEE80211PhyImplementation.OFDM,  2,  36.0),
	 IEEE80211_A_12(WlanBand.A,  IEEE80211Modulation.QPSK,    IEEE80211ReferenceRate.R12, IEEE80211CodingRate.CR_1_PER_2, IEEE80211PhyImplementation.OFDM,  4,  48.0),
	 IEEE80211_A_18(WlanBand.A,  IEEE80211Modulation.QPSK,    IEEE80211ReferenceRate.R18, IEEE80211CodingRate.CR_3_PER_4, IEEE80211PhyImplementation.OFDM,  4,  72.0),
	 IEEE80211_A_24(WlanBand.A,  IEEE80211Modulation.QAM16,   IEEE80211ReferenceRate.R24, IEEE80211CodingRate.CR_1_PER_2, IEEE80211PhyImplementation.OFDM,  16, 96.0),
	 IEEE80211_A_36(WlanBand.A,  IEEE80211Modulation.QAM16,   IEEE80211ReferenceRate.R36, IEEE80211CodingRate.CR_3_PER_4, IEEE80211PhyImplementation.OFDM,  16, 144.0),
	 IEEE80211_A_48(WlanBand.A,  IEEE80211Modulation.QAM64,   IEEE80211ReferenceRate.R48, IEEE80211CodingRate.CR_2_PER_3, IEEE80211PhyImplementation.OFDM,  64, 192.0),
	 IEEE80211_A_54(WlanBand.A,  IEEE80211Modulation.QAM64,   IEEE80211ReferenceRate.R54, IEEE80211CodingRate.CR_3_PER_4, IEEE80211PhyImplementation.OFDM,  64, 216.0),
	//  B
/*              		      technology modulation      rate    coding-rate   phy   M  data bits per symbol */
	 IEEE80211_B_1(WlanBand.B,    IEEE80211Modulation.DBPSK,  IEEE80211ReferenceRate.R1,   IEEE80211CodingRate.CR_1, IEEE80211PhyImplementation.DSSS,     2, Double.NaN),
	 IEEE80211_B_2(WlanBand.B,    IEEE80211Modulation.DQPSK,  IEEE80211ReferenceRate.R2,   IEEE80211CodingRate.CR_1, IEEE80211PhyImplementation.DSSS,     4, Double.NaN),
	 
	 IEEE80211_B_5_5(WlanBand.B,   IEEE80211Modulation.CCK5_5, IEEE80211ReferenceRate.R5_5, IEEE80211CodingRate.CR_1, IEEE80211PhyImplementation.HR_DSSS,  8, Double.NaN),
	 IEEE80211_B_11(WlanBand.B,    IEEE80211Modulation.CCK11,  IEEE80211ReferenceRate.R11,  IEEE80211CodingRate.CR_1, IEEE80211PhyImplementation.HR_DSSS,  8, Double.NaN),
	//  G	  
	 IEEE80211_G_6(WlanBand.G,  IEEE80211Modulation.BPSK,    IEEE80211ReferenceRate.R6,  IEEE80211CodingRate.CR_1_PER_2, IEEE80211PhyImplementation.ERP_OFDM, 2,  24.0),
	 IEEE80211_G_9(WlanBand.G,  IEEE80211Modulation.BPSK,    IEEE80211ReferenceRate.R9,  IEEE80211CodingRate.CR_3_PER_4, IEEE80211PhyImplementation.ERP_OFDM,  2,  36.0),
	 IEEE80211_G_12(WlanBand.G, IEEE80211Modulation.QPSK,    IEEE80211ReferenceRate.R12, IEEE80211CodingRate.CR_1_PER_2, IEEE80211PhyImplementation.ERP_OFDM,  4,  48.0),
	 IEEE80211_G_18(WlanBand.G, IEEE80211Modulation.QPSK,    IEEE80211ReferenceRate.R18, IEEE80211CodingRate.CR_3_PER_4, IEEE80211PhyImplementation.ERP_OFDM,  4,  72.0),
	 IEEE80211_G_24(WlanBand.G, IEEE80211Modulation.QAM16,   IEEE80211ReferenceRate.R24, IEEE80211CodingRate.CR_1_PER_2, IEEE80211PhyImplementation.ERP_OFDM,  16, 96.0),
	 IEEE80211_G_36(WlanBand.G, IEEE80211Modulation.QAM16,   IEEE80211ReferenceRate.R36, IEEE80211CodingRate.CR_3_PER_4, IEEE80211PhyImplementation.ERP_OFDM,  16, 144.0),	 
	 IEEE80211_G_48(WlanBand.G, IEEE80211Modulation.QAM64,   IEEE80211ReferenceRate.R48, IEEE80211CodingRate.CR_2_PER_3, IEEE80211PhyImplementation.ERP_OFDM,  64, 192.0),
	 IEEE80211_G_54(WlanBand.G, IEEE80211Modulation.QAM64,   IEEE80211ReferenceRate.R54, IEEE80211CodingRate.CR_3_PER_4, IEEE80211PhyImplementation.ERP_OFDM,  64, 216.0),	
	 
	 // N 
	 // 1 SS 20Mhz
/*				       technology modulation       rate       coding-rate   phy   M  data bits per symbol  base MCS index */
	 IEEE80211_N_6_5(WlanBand.N,  IEEE80211Modulation.BPSK,   IEEE80211ReferenceRate.R6_5,   IEEE80211CodingRate.CR_1_PER_2, IEEE80211PhyImplementation.HT,  2,  26.0, 0),
	 IEEE80211_N_13(WlanBand.N,   IEEE80211Modulation.QPSK,   IEEE80211ReferenceRate.R13, IEEE80211CodingRate.CR_1_PER_2, IEEE80211PhyImplementation.HT,  4,  52.0, 1),
	 IEEE80211_N_19_5(WlanBand.N, IEEE80211Modulation.QPSK,   IEEE80211ReferenceRate.R19_5, IEEE80211CodingRate.CR_3_PER_4, IEEE80211PhyImplementation.HT,  4,  78.0, 2),
	 IEEE80211_N_26(WlanBand.N,   IEEE80211Modulation.QAM16,  IEEE80211ReferenceRate.R26, IEEE80211CodingRate.CR_1_PER_2, IEEE80211PhyImplementation.HT,  16, 104.0, 3),
	 IEEE80211_N_39(WlanBand.N,   IEEE80211Modulation.QAM16,  IEEE80211ReferenceRate.R39, IEEE80211CodingRate.CR_3_PER_4, IEEE80211PhyImplementation.HT,  16, 156.0, 4),
	 IEEE80211_N_52(WlanBand.N,   IEEE80211Modulation.QAM64,  IEEE80211ReferenceRate.R52, IEEE80211CodingRate.CR_2_PER_3, IEEE80211PhyImplementation.HT,  64, 208.0, 5),
	 IEEE80211_N_58_5(WlanBand.N, IEEE80211Modulation.QAM64,  IEEE80211ReferenceRate.R58_5, IEEE80211CodingRate.CR_3_PER_4, IEEE80211PhyImplementation.HT,  64, 234.0, 6),
	 /**
	  * With the 4.0 us long-GI symbol, 260 bits per symbol give 260 / 4.0 = 65 Mb/s, and with the
	  * 3.6 us short GI they give about 72.2 Mb/s.
	  */
	 IEEE80211_N_65(WlanBand.N,   IEEE80211Modulation.QAM64,  IEEE80211ReferenceRate.R65, IEEE80211CodingRate.CR_5_PER_6, IEEE80211PhyImplementation.HT,  64, 260.0, 7),
	 
     // AC
	 //1 SS 20Mhz
	 IEEE80211_AC_6_5(WlanBand.AC,  IEEE80211Modulation.BPSK,   IEEE80211ReferenceRate.R6_5   , IEEE80211CodingRate.CR_1_PER_2, IEEE80211PhyImplementation.VHT,  2,  26.0, 0),
	 IEEE80211_AC_13(WlanBand.AC,   IEEE80211Modulation.QPSK,   IEEE80211ReferenceRate.R13, IEEE80211CodingRate.CR_1_PER_2, IEEE80211PhyImplementation.VHT,  4,  52.0, 1),
	 IEEE80211_AC_19_5(WlanBand.AC, IEEE80211Modulation.QPSK,   IEEE80211ReferenceRate.R19_5, IEEE80211CodingRate.CR_3_PER_4, IEEE80211PhyImplementation.VHT,  4,  78.0, 2),
	 IEEE80211_AC_26(WlanBand.AC,   IEEE80211Modulation.QAM16,  IEEE80211ReferenceRate.R26, IEEE80211CodingRate.CR_1_PER_2, IEEE80211PhyImplementation.VHT,  16, 104.0, 3),
	 IEEE80211_AC_39(WlanBand.AC,   IEEE80211Modulation.QAM16,  IEEE80211ReferenceRate.R39, IEEE80211CodingRate.CR_3_PER_4, IEEE80211PhyImplementation.VHT,  16, 156.0, 4),
	 IEEE80211_AC_52(WlanBand.AC,   IEEE80211Modulation.QAM64,  IEEE80211ReferenceRate.R52, IEEE80211CodingRate.CR_2_PER_3, IEEE80211PhyImplementation.VHT,  64, 208.0, 5),
	 IEEE80211_AC_58_5(WlanBand.AC, IEEE80211Modulation.QAM64,  IEEE80211ReferenceRate.R58_5, IEEE80211CodingRate.CR_3_PER_4, IEEE80211PhyImplementation.VHT,  64, 234.0, 6),
	 IEEE80211_AC_65(WlanBand.AC,   IEEE80211Modulation.QAM64,  IEEE80211ReferenceRate.R65, IEEE80211CodingRate.CR_5_PER_6, IEEE80211PhyImplementation.VHT,  64, 260.0, 7),
	 IEEE80211_AC_78(WlanBand.AC,    IEEE80211Modulation.QAM256, IEEE80211ReferenceRate.R78, IEEE80211CodingRate.CR_3_PER_4, IEEE80211PhyImplementation.VHT,  256, 312.0, 8),
	 /**
	  * The fractional bits per symbol give 346.666... / 4.0 ≈ 86.67 Mb/s with the long guard
	  * interval and ≈ 96.3 Mb/s with the short one.
	  */
	 IEEE80211_AC_87(WlanBand.AC,    IEEE80211Modulation.QAM256, IEEE80211ReferenceRate.R87, IEEE80211CodingRate.CR_5_PER_6, IEEE80211PhyImplementation.VHT,  256, 346.6666666666667, 9),	 
	 
	 // AX
	 IEEE80211_AX_HE_MCS0_noDCM(WlanBand.AX   , IEEE80211Modulation.BPSK   ,   IEEE80211ReferenceRate.R8_6, IEEE80211CodingRate.CR_1_PER_2, IEEE80211PhyImplementation.HE,      2,   117.0,   0),
	 /**
	  * AX rows use the 12.8 us HE symbol. MCS1 gives 234 / 13.6 ≈ 17.2 Mb/s with GI1, 234 / 14.4 =
	  * 16.25 with GI2 and 234 / 16.0 ≈ 14.6 with GI4.
	  */
	 IEEE80211_AX_HE_MCS1_noDCM(WlanBand.AX   , IEEE80211Modulation.QPSK   ,   IEEE80211ReferenceRate.R17_2, IEEE80211CodingRate.CR_1_PER_2, IEEE80211PhyImplementation.HE,      4,   234.0,   1),
	 IEEE80211_AX_HE_MCS2_noDCM(WlanBand.AX   , IEEE80211Modulation.QPSK   ,   IEEE80211ReferenceRate.R25_8, IEEE80211CodingRate.CR_3_PER_4, IEEE80211PhyImplementation.HE,      4,   351.0,   2),
	 IEEE80211_AX_HE_MCS3_noDCM(WlanBand.AX   , IEEE80211Modulation.QAM16  ,   IEEE80211ReferenceRate.R34_4, IEEE80211CodingRate.CR_1_PER_2, IEEE80211PhyImplementation.HE,     16, 468.0,   3),
	 IEEE80211_AX_HE_MCS4_noDCM(WlanBand.AX   , IEEE80211Modulation.QAM16  ,   IEEE80211ReferenceRate.R51_6, IEEE80211CodingRate.CR_3_PER_4, IEEE80211PhyImplementation.HE,     16, 702.0,   4),
	 IEEE80211_AX_HE_MCS5_noDCM(WlanBand.AX   , IEEE80211Modulation.QAM64   ,  IEEE80211ReferenceRate.R68_8, IEEE80211CodingRate.CR_2_PER_3, IEEE80211PhyImplementation.HE,     64, 936.0,    5),
	 IEEE80211_AX_HE_MCS6_noDCM(WlanBand.AX   , IEEE80211Modulation.QAM64   ,  IEEE80211ReferenceRate.R77_4, IEEE80211CodingRate.CR_3_PER_4, IEEE80211PhyImplementation.HE,    64, 1053.0,  6),
	 IEEE80211_AX_HE_MCS7_noDCM(WlanBand.AX   , IEEE80211Modulation.QAM64   ,  IEEE80211ReferenceRate.R86, IEEE80211CodingRate.CR_5_PER_6, IEEE80211PhyImplementation.HE,      64, 1170.0, 7),
	 IEEE80211_AX_HE_MCS8_noDCM(WlanBand.AX   , IEEE80211Modulation.QAM256  ,  IEEE80211ReferenceRate.R103_2, IEEE80211CodingRate.CR_3_PER_4, IEEE80211PhyImplementation.HE,     256, 1404.0, 8),
	 IEEE80211_AX_HE_MCS9_noDCM(WlanBand.AX   , IEEE80211Modulation.QAM256  ,  IEEE80211ReferenceRate.R114_7, IEEE80211CodingRate.CR_5_PER_6, IEEE80211PhyImplementation.HE,     256, 1560.0, 9),
	 IEEE80211_AX_HE_MCS10_noDCM(WlanBand.AX   , IEEE80211Modulation.QAM1024  ,  IEEE80211ReferenceRate.R129, IEEE80211CodingRate.CR_3_PER_4, IEEE80211PhyImplementation.HE,     1024, 1755.0, 10),
	 IEEE80211_AX_HE_MCS11_noDCM(WlanBand.AX   , IEEE80211Modulation.QAM1024  ,  IEEE80211ReferenceRate.R143_4, IEEE80211CodingRate.CR_5_PER_6, IEEE80211PhyImplementation.HE,    1024, 1950.0, 11),
	 
	//not defined
	 UNDEFINED(WlanBand.UNKNOWN, IEEE80211Modulation.UNDEFINED, IEEE80211ReferenceRate.R0,  IEEE80211CodingRate.CR_1, IEEE80211PhyImplementation.UNDEFINED, 0, 0);	
	
    
    //state and constructor
    private final WlanBand  technology;
    private final IEEE80211Modulation modulation;
    private final IEEE80211ReferenceRate referenceRate;
    private final IEEE80211CodingRate codingRate;
    private final IEEE80211PhyImplementation phy;
    /**
     * Constellation size, for example 2 for BPSK and 1024 for QAM1024, and 0 for UNDEFINED.
     */
    private final int m;
    /**
     * NaN for the B rows and 0 for UNDEFINED. The bit-rate calculation divides it only when
     * baseMcsIndex is present.
     */
    private final double numberOfDataBitsPerSymbol;

    
    //MCS index with one spatial stream, present for HT, VHT and HE schemes only
    private final Optional<Short> baseMcsIndex;

    /**
     * Platform line separator, appended after every entry by toString(Collection).
     */
    private static final String EOL = System.getProperty("line.separator");

    
    /**
     * Used by the A, B, G and UNDEFINED rows. Leaving baseMcsIndex empty is what sends their bit
     * rate to the reference-rate path.
     */
    private IEEE80211ModulationAndCodingScheme(WlanBand technology, IEEE80211Modulation modulation, IEEE80211ReferenceRate rate, IEEE80211CodingRate codingRate, IEEE80211PhyImplementation phy, int m, double numberOfDataBitsPerSymbol) 
    {
	this.technology = technology;
	this.modulation = modulation;
	this.codingRate  = codingRate;
	this.referenceRate = rate;
	this.phy = phy;
	this.m = m;
	//number of data bits per symbol
	this.numberOfDataBitsPerSymbol = numberOfDataBitsPerSymbol;
	this.baseMcsIndex = Optional.empty();
	
    }
    
    /**
     * 
     * @param numberOfDataBitsPerSymbol number of data bits per symbol
     * @param baseMcsIndex MCS index with one spatial stream
     */
    private IEEE80211ModulationAndCodingScheme(WlanBand technology, IEEE80211Modulation modulation, IEEE80211ReferenceRate rate, IEEE80211CodingRate codingRate, IEEE80211PhyImplementation phy, int m, double numberOfDataBitsPerSymbol, int baseMcsIndex) {
	
	this.technology = technology;
	this.modulation = modulation;
	this.codingRate  = codingRate;
	this.referenceRate = rate;
	this.phy = phy;
	this.m = m;
	//number of data bits per symbol
	this.numberOfDataBitsPerSymbol = numberOfDataBitsPerSymbol;
	// The int index is narrowed to short; every row passes a value from 0 to 11, which fits.
	this.baseMcsIndex = Optional.of((short)baseMcsIndex);
	
    }


    /**
     * A present MCS index selects the symbol-duration path; for example, IEEE80211_N_6_5 with 4.0
     * us gives 26 / 4.0 = 6.5 Mb/s. Other schemes ignore the duration, so the NaN returned for
     * non-HT schemes never reaches the division. A zero duration would give infinity by double
     * division, and a null mcs throws NullPointerException.
     */
    public static     double getBitRateMbps(IEEE80211ModulationAndCodingScheme mcs, double symbolDurationMicroSeconds ) { 
	double result;
	//schemes with an MCS index derive the rate from the symbol duration
	if (mcs.baseMcsIndex.isPresent()) {
	    result =  mcs.numberOfDataBitsPerSymbol / symbolDurationMicroSeconds ;
	} else {
	    result = mcs.referenceRate.getBitRateMbps();
	}
	
	return result;

    }
    
    /**
     * For HT, VHT and HE schemes the bit rate is derived from the symbol duration
     * of the given guard interval, other schemes return their reference rate.
     *  
     * @param guardInterval
     * @return bit rate in Mb/s
     */
    public double   getBitRateMbps(GuardIntervalMode guardInterval) {
   	// The duration is computed before the rate is chosen. An unsupported guard interval therefore
   	// throws IllegalArgumentException even for a scheme whose rate would come from its reference
   	// rate.
   	return  getBitRateMbps(this,getSymbolDurationMicroSeconds(guardInterval));
           
     }
    
    /**
     * For non-HT schemes NaN is returned.
     * 
     * @param giMode
     * @return symbol duration in microseconds
     * @throws IllegalArgumentException if the guard interval is not supported by the scheme
     */
    public double getSymbolDurationMicroSeconds(GuardIntervalMode giMode) {
	  //HT/VHT: T_FFT=3.2 us, T_GI=0.8 us, T_GI_Short = 0.4us
	  //HE: T_FFT=12.8 us
    	if (this.phy.isNonHT()) {
    	    // Checked first, so non-HT schemes return NaN for any guard interval, null included.
    	    return Double.NaN;
    	} else if (IEEE80211PhyImplementation.HT.equals(this.phy)) {     //HT
	    // UNDEFINED is treated as the long 0.8 us guard interval. HE modes such as GI1 match
	    // nothing here and fall through to the exception.
	    if (GuardIntervalMode.GI.equals(giMode) || (GuardIntervalMode.UNDEFINED.equals(giMode))) {
		return 4.0;//3.2+0.8=4.0
	    } else if (GuardIntervalMode.sGI.equals(giMode)) {
		return 3.6;//3.2+0.4 = 3.6
	    } 
    	} else if (IEEE80211PhyImplementation.VHT.equals(this.phy)) {     //VHT
	    if (GuardIntervalMode.GI.equals(giMode) || (GuardIntervalMode.UNDEFINED.equals(giMode))) {
		return 4.0;//3.2+0.8=4.0
	    } else if (GuardIntervalMode.sGI.equals(giMode)) {
		return 3.6;//3.2+0.4 = 3.6
	    } 
    	} else if (IEEE80211PhyImplementation.HE.equals(this.phy)) {     //HE
		// For HE, UNDEFINED defaults to GI1. The HT modes GI and sGI are not accepted and reach
		// the exception.
		if (GuardIntervalMode.GI1.equals(giMode) || 
			(GuardIntervalMode.UNDEFINED.equals(giMode))) {
		    return 12.8 + 0.8;//12.8+0.8=13.6 
		    } else if (GuardIntervalMode.GI2.equals(giMode)) {
			    return 14.4;//12.8+1.6=14.4
		    } else if (GuardIntervalMode.GI4.equals(giMode)) {
			    return 16.0;//12.8+3.2=16
    	} 
    	}
    	// Reached by HT or VHT with an HE guard mode, HE with an HT guard mode, a null giMode on
    	// those PHYs, and any PHY that is none of non-HT, HT, VHT or HE.
    	throw new IllegalArgumentException("Unsupported option, mcs:"+this + " giMode:"+giMode);
        
     }

    /**
	 * @return <code>true</code> if the MCS is defined, otherwise
	 *         <code>false</code>.
	 */
    public boolean isDefined() {
	// Only the UNDEFINED constant reports false.
	return !UNDEFINED.equals(this);
    }
/**
 * @return defined number of data bits per symbol
 */
    
   public double getNumberOfDataBitsPerSymbol() {
        return this.numberOfDataBitsPerSymbol;
    }

   /**
    * @param technology
    * @return unmodifiable list of the schemes of the given band
    */
    public static List<IEEE80211ModulationAndCodingScheme> getAllSchemesFor( WlanBand technology )
    {
	// Scans every constant in declaration order. A band with no rows yields an empty list, and the
	// returned view rejects modification.
	List<IEEE80211ModulationAndCodingScheme> result = new ArrayList<>();
	
	IEEE80211ModulationAndCodingScheme[] allSchemes = values();
	
	for ( int i = 0; i < allSchemes.length; i ++ )
	{
	    // Equality is called on the constant's band, so a null argument matches nothing and yields
	    // an empty list rather than throwing.
	    if ( allSchemes[ i ].getTechnology().equals( technology ) )
	    {
		result.add( allSchemes[ i ] );
	    }
	}
	
	return Collections.unmodifiableList( result );
    }
    
    public static List<IEEE80211ModulationAndCodingScheme> getAllSchemesFor(Collection<WlanBand> technologyList)
    {
      List<IEEE80211ModulationAndCodingScheme> result = new ArrayList<>();
      
      IEEE80211ModulationAndCodingScheme[] allSchemes = values();
      
      for ( int i = 0; i < allSchemes.length; i ++ )
      {
          // Membership is tested with contains, so an empty collection gives an empty list and
          // duplicate bands add nothing extra. A null collection throws NullPointerException.
          if ( technologyList.contains(allSchemes[ i ].getTechnology()) )
          {
              result.add( allSchemes[ i ] );
          }
      }
      
      return Collections.unmodifiableList( result );
    }
    
    
    public WlanBand getTechnology() {
        return technology;
    }
    
    public IEEE80211Modulation getModulation() {
        return modulation;
    }
    
    public IEEE80211CodingRate getCodingRate() {
        return codingRate;
    }
    
    public int getM() {
	return this.m;
    }
    
    
    public IEEE80211PhyImplementation getIEEE80211PhyImplementation() {
	return this.phy;
    }
    
    
    
    public Optional<Short> getBaseMcsIndex() {

	// Returns the same Optional held by the constant, empty for the A, B, G and UNDEFINED rows.
	return baseMcsIndex;
    }
    
    
    
    @Override
    public String toString() {
        
        // Includes the constant name, so A and G rows that share modulation and coding rate stay
        // distinguishable in printed sets.
        return "MCS(" + name() + ":" + technology + ":" + modulation + ":" + codingRate + ":" + this.phy + ")";
    }
    
    public String toShortString() {
    	// Omits name and PHY, so IEEE80211_N_65 and IEEE80211_AC_65, for example, differ only by
    	// their band.
    	return technology + ":" + modulation + ":" + codingRate;
    }
    
    
    /**
     * Enumeration implements interface Comparable implicitly, order is based on the enum value ordering 
     * in enum type definition
     */
    public static String  toString(Collection<IEEE80211ModulationAndCodingScheme>  supportedRateSet) {
	    // Copies into a new list so that sorting leaves the caller's collection unchanged.
	    // Duplicates in the input are kept and printed twice.
	    List<IEEE80211ModulationAndCodingScheme> list = new ArrayList<>(supportedRateSet);
	    // Sorts by natural enum order, which is declaration order, not rate order.
	    Collections.sort(list);
	    StringBuilder builder = new StringBuilder();
	    for(IEEE80211ModulationAndCodingScheme  mcs : list) {
		// Every entry ends with EOL, including the last one. An empty collection returns an empty
		// string.
		builder.append(mcs.toString()).append(EOL);
	    }
	    return builder.toString();
    }

    /**
     * @param technology
     * @return non-HT rates of the schemes of the given band that have one
     */
    public static List<IEEE80211NonHTRate> getAllNonHTRatesFor( WlanBand technology){
    	// Schemes whose reference rate has no non-HT rate are dropped. Schemes that share a
    	// reference rate, such as IEEE80211_A_6 and IEEE80211_G_6 with R6, each add their own
    	// entry, because no distinct step is applied.
    	return getAllSchemesFor( technology ).stream().filter(t -> t.getNonHTRate().isPresent()).
    		map( t ->  t.getNonHTRate().get()).collect(Collectors.toList());
    }
    
    
    
    public static List<IEEE80211NonHTRate> getAllNonHTRatesFor(  List<WlanBand> technologyList){
	// Applies the same filter across several bands. The result follows declaration order, not the
	// order of the given list.
	return getAllSchemesFor(technologyList).stream().filter(t -> t.getNonHTRate().isPresent()).
		map( t ->  t.getNonHTRate().get()).collect(Collectors.toList());
    }
    
    /** 
     * @param  numberOfStreams
     * @return for N schemes the equal modulation mcs index = MCS_code + (NSs -1)*8 |0..7|8..15|16..23...|,
     *         for other schemes the base MCS index, empty if the scheme has none
     */
    public Optional<Short> getEqualModulationMCS(int numberOfStreams){
    	// For example, IEEE80211_N_65 (base 7) with 3 streams gives 8 * 2 + 7 = 23. AC and AX rows
    	// ignore the stream count and return their base index. N rows do the same for one stream,
    	// or for a count of zero or below.
    	if (this.baseMcsIndex.isPresent()) {
    		if (WlanBand.N.equals(technology) && (numberOfStreams > 1)) {
        		return Optional.of((short)(8 * (numberOfStreams -1) + this.baseMcsIndex.get().shortValue()));
        	} else {
        		return this.baseMcsIndex;
        	}
        } 
    	// A, B, G and UNDEFINED rows have no base index.
    	return Optional.empty();    	
    }
    
    public static Comparator<IEEE80211ModulationAndCodingScheme> getRateComparator(){
    	return new Comparator<IEEE80211ModulationAndCodingScheme>() {
    		@Override
    		public int compare(IEEE80211ModulationAndCodingScheme o1, IEEE80211ModulationAndCodingScheme o2) {    			
    			// Compares reference rates only, with no regard to guard interval. Schemes sharing
    			// a reference rate, such as IEEE80211_N_65 and IEEE80211_AC_65 with R65, compare
    			// as equal.
    			return Double.compare( o1.getReferenceRate().getBitRateMbps(),  o2.getReferenceRate().getBitRateMbps());
    		}
    	};    
    }
    
    public static class NonHTPredicate implements Predicate<IEEE80211ModulationAndCodingScheme> {
	@Override
	public boolean test(IEEE80211ModulationAndCodingScheme t) {
	    // The result depends only on the PHY, not on the band, and makes the non-HT check usable
	    // as a stream filter.
	    return t.getIEEE80211PhyImplementation().isNonHT();
	}
    }
    
    public IEEE80211ReferenceRate getReferenceRate() {
    	return referenceRate;
	}
    
    public Optional<IEEE80211NonHTRate> getNonHTRate(){
    	// Delegates to the reference rate, so schemes that share a reference rate share this
    	// result.
    	return referenceRate.getNonHTRate();
    }

}
