package com.sellenia.wifi.channel;

import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.WlanBand;
import com.sellenia.wifi.physics.Frequency;
import com.sellenia.wifi.physics.FrequencyInterval;
import com.sellenia.wifi.regulatorydomain.RegulatoryDomain;

/**
 * Channel numbers step by 4 per 20 MHz sub channel, and a wide channel is named by its center
 * number. For example, 80 MHz with center 42 covers the 20 MHz sub channels 36, 40, 44 and 48.
 */
public class IEEE80211ChannelConfigurationUtil {

    /**
     * Return true to keep iterating and false to stop.
     */
    @FunctionalInterface
    public interface ChannelNumberOper {
        boolean perform(int channelNumber);
    }

    /**
     * Visits every 20 MHz sub channel in primary-first order: primary 20, secondary 20, then the
     * secondary 40 and secondary 80 parts.
     */
    public static void forEachSubChannelOrdered(NextGenerationRadioChannel channel, ChannelNumberOper oper) {
        forEachSubChannel(channel, channel.getChannelBandwidth(), oper);
    }

    /**
     * Lets you iterate over channels with smaller bandwidth by specifying the intended subband.
     * The primary 20 MHz sub channel comes first, followed by the secondary 20, secondary 40
     * and secondary 80 parts, as far as the operational bandwidth reaches.
     *
     * @param channel a channel to iterate over
     * @param operationalBandwidth the bandwidth to cover; if it is higher than the bandwidth of `channel`,
     *                             all 20 MHz sub channels of `channel` are visited
     * @param oper called for each sub channel number; returning false stops the iteration
     */
    public static void forEachSubChannel(NextGenerationRadioChannel channel,
                                            ChannelBandwidth operationalBandwidth,
                                            ChannelNumberOper oper) {

        int primaryChannel = channel.getPrimaryChannel();
        int centerChannel  = channel.getCenterFrequencyChannel();
        ChannelBandwidth bandwidth      = channel.getChannelBandwidth();

        // if the requested bw is bigger than what we can deliver, then pass on the channel's own bw
        // to the version of forEachSubChannel, which accepts a center number
        if (operationalBandwidth.getBandwidthMHz() > bandwidth.getBandwidthMHz()){
            // This fallback visits the sub channels in ascending order, not primary first.
            forEachSubChannel(centerChannel, bandwidth, oper);
        }
        else if (ChannelBandwidth.BW_20.equals(operationalBandwidth)){
            oper.perform(primaryChannel);
        }
        else if (ChannelBandwidth.BW_40.equals(operationalBandwidth)){
            // The parity of np20 decides whether the secondary 20 lies above or below the primary.
            int N20MHz           = getN20MHz(bandwidth);
            int np20       = getnp20(primaryChannel, centerChannel, N20MHz);

            // primary 20 MHz
            boolean stop = !oper.perform(primaryChannel);
            if(stop)
                return;

            // secondary 20
            oper.perform(getSecondary20Channel(np20, primaryChannel));
        }
        else if (ChannelBandwidth.BW_80.equals(operationalBandwidth)){

            int N20MHz           = getN20MHz(bandwidth);
            int np20       = getnp20(primaryChannel, centerChannel, N20MHz);

            // primary 20 MHz
            boolean stop = !oper.perform(primaryChannel);
            if(stop)
                return;

            // secondary 20
            stop = !oper.perform(getSecondary20Channel(np20, primaryChannel));
            if(stop)
                return;

            // secondary 40
            int np40 = np20 / 2;
            int secondary40 = getSecondary40Channel(centerChannel, np40, N20MHz);
            forEachSubChannel(secondary40, ChannelBandwidth.BW_40, oper);
        }
        else if (ChannelBandwidth.BW_160.equals(operationalBandwidth)){
            int N20MHz           = getN20MHz(bandwidth);
            int np20       = getnp20(primaryChannel, centerChannel, N20MHz);

            // primary 20 MHz
            boolean stop = !oper.perform(primaryChannel);
            if(stop)
                return;

            // secondary 20
            stop = !oper.perform(getSecondary20Channel(np20, primaryChannel));
            if(stop)
                return;

            // secondary 40
            int np40 = np20 / 2;
            int secondary40 = getSecondary40Channel(centerChannel, np40, N20MHz);
            // Only the center-based overload returns the stop signal, so it is checked here.
            stop = !forEachSubChannel(secondary40, ChannelBandwidth.BW_40, oper);
            if(stop)
                return;

            // secondary 80
            int np80 = np20 / 4;
            int secondary80 = getSecondary80Channel(centerChannel, np80, N20MHz);
            forEachSubChannel(secondary80, ChannelBandwidth.BW_80, oper);
        }
    }

    /**
     * Iterate over a given primary number and bandwidth to calculate the corresponding center numbers.
     * This is a convenience method, especially useful when scanners only know the primary
     * and secondary sub parts, but a given regulatory domain operates in terms of center numbers.
     * @param primary20 a primary number
     * @param bandwidth the bandwidth of the channel
     * @param oper the receiver for each center number
     */
    public static void forEachCenterChannel(int primary20, ChannelBandwidth bandwidth, ChannelNumberOper oper) {
        // An unknown bandwidth gives 0, so the loop below visits nothing.
        int N20MHz           = getN20MHz(bandwidth);

        // just one center channel and that must be the primary one. Also catches BW_20 requests.
        if (N20MHz == 1){
            oper.perform(primary20);
            return;
        }

        // There is one candidate center for each position the primary could hold, starting with
        // the primary as the lowest sub channel. For primary 36 at 80 MHz this gives 42, 38, 34,
        // 30.
        for (int np20 = 0; np20 <= N20MHz-1; np20++) {
            // This is getnp20 solved for the center, so getnp20(primary20, centerChannel, N20MHz)
            // == np20.
            int centerChannel = primary20 + 4*(N20MHz/2 - np20) - 2;
            boolean stop = !oper.perform(centerChannel);
            if(stop)
                return;
        }
    }

    // visits the 20 MHz sub channels of the secondary 40 MHz part of the given channel
    public static void forEachSecondary40Channel(NextGenerationRadioChannel channel, ChannelNumberOper oper) {
        int N20MHz           = getN20MHz(channel.getChannelBandwidth());
        int np20       = getnp20(channel.getPrimaryChannel(), channel.getCenterFrequencyChannel(), N20MHz);
        int np40 = np20 / 2;
        int secondary40 = getSecondary40Channel(channel.getCenterFrequencyChannel(), np40, N20MHz);
        forEachSubChannel(secondary40, ChannelBandwidth.BW_40, oper);
    }

    // visits the 20 MHz sub channels of the secondary 80 MHz part of the given channel
    public static void forEachSecondary80Channel(NextGenerationRadioChannel channel, ChannelNumberOper oper) {
        int N20MHz           = getN20MHz(channel.getChannelBandwidth());
        int np20       = getnp20(channel.getPrimaryChannel(), channel.getCenterFrequencyChannel(), N20MHz);
        int np80 = np20 / 4;
        int secondary80 = getSecondary80Channel(channel.getCenterFrequencyChannel(), np80, N20MHz);
        forEachSubChannel(secondary80, ChannelBandwidth.BW_80, oper);
    }

    public static int getSecondary20Channel(NextGenerationRadioChannel channel) {
        return getSecondary20ChannelNumber(channel.getPrimaryChannel(), channel.getCenterFrequencyChannel(), channel.getChannelBandwidth());
    }

    /**
     * -1 means there is no secondary 20, which is the case for 20 MHz and below.
     */
    public static int getSecondary20ChannelNumber(int primaryNumber, int centerNumber, ChannelBandwidth bandwidth) {
        if(bandwidth.getBandwidthMHz() <= 20)
            return -1;
        int N20MHz           = getN20MHz(bandwidth);
        int np20             = getnp20(primaryNumber, centerNumber, N20MHz);
        return getSecondary20Channel(np20, primaryNumber);
    }

    /**
     * Stands for np, the position of the primary 20MHz sub channel within the channel,
     * counted from its lowest 20MHz sub channel.
     * @param primaryChannel : primary channel or closer to its edge sub ch
     * @param centerChannel  :  center channel
     * @param N20MHz the number of 20MHz sub channels of the channel
     * @return the zero based position of the primary sub channel
     */
    private static int getnp20(int primaryChannel, int centerChannel, int N20MHz) {
        // take care of rounding, please: but by adding the halved step, evenness of the quotient depends also on the lesser should-be and simple value
        int np20 = N20MHz / 2 - (centerChannel - primaryChannel + 2) / 4;
        // For 80 MHz with center 42, primaries 36, 40, 44 and 48 give 0, 1, 2 and 3. The +2 keeps
        // the dividend a multiple of 4 for aligned numbers, so truncating division stays exact
        // even when negative (48: -4 / 4 = -1).
        return np20;
    }

    // even positioned gets the secondary channel above the primary channel,
    // odd ones gets secondary below it
    private static int getSecondary20Channel(int np20, int primaryChannel) {
        // Sub channels pair up as (0,1), (2,3), and so on. With center 42: 36 pairs with 40, and
        // 44 pairs with 48.
        if (np20 % 2 == 0){
            return primaryChannel + 4;
        }
        else{
            return primaryChannel - 4;
        }
    }

    private static int getPrimary40Channel(int centerChannel, int N20Mhz, int np40) {
        // For 80 MHz with center 42, np40 0 gives 38 and np40 1 gives 46. N20Mhz/4 is 0 below 80
        // MHz.
        return centerChannel - 8*(N20Mhz/4 - np40) + 4;
    }

    private static int getSecondary40Channel(int centerChannel, int np40, int N20MHz) {
        int primary40 =  getPrimary40Channel(centerChannel, N20MHz, np40);
        // even positioned gets the secondary channel above the primary channel,
        // odd ones gets secondary below it
        if (np40 % 2 == 0){
            return primary40 + 8;
        }
        else{
            return primary40 - 8;
        }
    }

    private static int getPrimary80Channel(int centerChannel, int N20Mhz, int np80) {
        // For 160 MHz with center 50, np80 0 gives 42 and np80 1 gives 58.
        return centerChannel - 16*(N20Mhz/8 - np80) + 8;
    }

    private static int getSecondary80Channel(int centerChannel, int np80, int N20MHz) {
        int primary80 =  getPrimary80Channel(centerChannel, N20MHz, np80);
        // even positioned gets the secondary channel above the primary channel,
        // odd ones gets secondary below it
        if (np80 % 2 == 0){
            return primary80 + 16;
        }
        else{
            return primary80 - 16;
        }
    }

    /**
     * Visits in ascending order, starting with the lowest sub channel, whatever the primary is.
     */
    public static void forEachSubChannel(NextGenerationRadioChannel channel, ChannelNumberOper oper) {
        forEachSubChannel(channel.getCenterFrequencyChannel(), channel.getChannelBandwidth(), oper);
    }

    /**
     * returns the number of 20 MHz wide sub channels included in the given bandwidth
     * @param bw the bandwidth
     * @return one of 0, 1, 2, 4 or 8
     */
    private static int getN20MHz(ChannelBandwidth bw) {
        if(ChannelBandwidth.BW_20.equals(bw)){
            return 1;
        }
        else if(ChannelBandwidth.BW_40.equals(bw)){
            return 2;
        }
        else if(ChannelBandwidth.BW_80.equals(bw)){
            return 4;
        }
        else if(ChannelBandwidth.BW_160.equals(bw)){
            return 8;
        }
        // Any other bandwidth yields 0, and every loop bounded by it runs zero times.
        return 0;
    }

    public static boolean forEachSubChannel(int centerFrequencyChannel, ChannelBandwidth bw, ChannelNumberOper oper) {
        int N20MHz           = getN20MHz(bw);

        for (int np20 = 0; np20 <= N20MHz-1; np20++) {
            // For 80 MHz with center 42: np20 0..3 gives 36, 40, 44, 48.
            int subChannel = centerFrequencyChannel - (2*N20MHz - 4*np20) + 2;
            if(!oper.perform(subChannel))
                return false;

        }
        // Also true when nothing was visited, for example with an unknown bandwidth.
        return true;
    }

    public static int getMaxChannelIndex(NextGenerationRadioChannel channel) {
        return getMaxChannelIndex(channel.getCenterFrequencyChannel(), channel.getChannelBandwidth());
    }

    public static int getMaxChannelIndex(int centerFrequencyChannel, ChannelBandwidth bandwidth) {
        if(ChannelBandwidth.BW_20.equals(bandwidth)) {
            return centerFrequencyChannel;
        }
        // Other bandwidths keep 0 here. The max becomes center-2 and the min center+2, so
        // isPrimaryWithinChannel is false for them.
        int N20MHz = 0;
        if(ChannelBandwidth.BW_40.equals(bandwidth)){
            N20MHz = 2;
        }
        else if(ChannelBandwidth.BW_80.equals(bandwidth)){
            N20MHz = 4;

        }
        else if(ChannelBandwidth.BW_160.equals(bandwidth)){
            N20MHz = 8;
        }

        // Highest 20 MHz sub channel. Center 42 at 80 MHz gives 48; center 50 at 160 MHz gives 64.
        return centerFrequencyChannel - 4*(N20MHz/2 - (N20MHz - 1)) + 2;
    }

    public static int getMinChannelIndex(NextGenerationRadioChannel channel) {
        return getMinChannelIndex(channel.getCenterFrequencyChannel(), channel.getChannelBandwidth());
    }

    /**
     *
     * @param centerFrequencyChannel : extension channel base
     * @param band the frequency band of the channel
     * @return the center frequency of the channel
     */
    public static Frequency getCenterFrequency(int centerFrequencyChannel, FrequencyBand band) {
        if(FrequencyBand.FIVE.equals(band)){
            // For example, 36 gives 5180 MHz and 42 gives 5210 MHz.
            return Frequency.megaHertz(5000 + 5 * centerFrequencyChannel);
        }
        else{
            // Every band other than FIVE uses the 2.4 GHz numbering. Channel 14 lies off its 5 MHz
            // grid.
            if(centerFrequencyChannel == 14)
                return Frequency.megaHertz(2484.0);
            else
                return Frequency.megaHertz(2407 + 5 * centerFrequencyChannel);
        }
    }

    public static FrequencyInterval getFrequencyInterval(Channel channel) {
        Frequency centerFrequency = getCenterFrequency(
                channel.getCenterChannelNumber(), FrequencyBand.forChannel(channel));
        // Center plus or minus half the bandwidth. For 80 MHz with center 42: 5170 to 5250 MHz.
        return new FrequencyInterval(
                centerFrequency.minus(Frequency.megaHertz(channel.getBandwidth().getBandwidthMHz() / 2)),
                centerFrequency.plus(Frequency.megaHertz(channel.getBandwidth().getBandwidthMHz() / 2)));
    }

    public static int getMinChannelIndex(int centerFrequencyChannel, ChannelBandwidth bandwidth) {
        if(ChannelBandwidth.BW_20.equals(bandwidth)) {
            return centerFrequencyChannel;
        }
        int N20MHz = 0;
        if(ChannelBandwidth.BW_40.equals(bandwidth)){
            N20MHz = 2;
        }
        else if(ChannelBandwidth.BW_80.equals(bandwidth)){
            N20MHz = 4;

        }
        else if(ChannelBandwidth.BW_160.equals(bandwidth)){
            N20MHz = 8;
        }

        // Lowest 20 MHz sub channel. Center 42 at 80 MHz gives 36.
        return centerFrequencyChannel - 4*(N20MHz/2 - 0) + 2;
    }

    public static boolean isPrimaryWithinChannel(int primaryChannelNumber, int centerChannelNumber, ChannelBandwidth bandwidth) {
        int minChannel = getMinChannelIndex(centerChannelNumber, bandwidth);
        int maxChannel = getMaxChannelIndex(centerChannelNumber, bandwidth);
        return minChannel <= primaryChannelNumber && primaryChannelNumber <= maxChannel;
    }

    /**
     * If the given bandwidth is larger than the max supported bandwidth per technology, then adjust
     * it to the largest feasible bandwidth.
     *
     * @param bandChannel the original bandChannel
     * @return a re-calculated band channel. The center may be adjusted and the primary number
     * is in the worst case a leftmost/rightmost subchannel. Hopefully min(primary, center) - max(primary,center)
     * builds a channel that is still part of the regulatory domain allowed channels.
     */
    public static NextGenerationRadioBandChannel dropChannelBandwidthToTechnologyMaximum(NextGenerationRadioBandChannel bandChannel) {
        // Bands that are neither N nor AC or later stay at 20 MHz.
        ChannelBandwidth maxSupported = ChannelBandwidth.BW_20;
        if(WlanBand.N.equals(bandChannel.getBand())){
            if(FrequencyBand.FIVE.equals(bandChannel.getChannel().getFrequencyBand())){
                maxSupported = ChannelBandwidth.BW_40;
            }
            else{
                maxSupported = ChannelBandwidth.BW_20;
            }
        }
        else if(bandChannel.getBand().isAtLeast(WlanBand.AC)){
            maxSupported = ChannelBandwidth.BW_160;
        }

        // A channel already within the limit is returned as the same instance.
        if(bandChannel.getChannel().getChannelBandwidth().isHigherThan(maxSupported)){
            return new NextGenerationRadioBandChannel(
                    bandChannel.getBand(),
                    dropChannelBandwidthTo(bandChannel.getChannel(), maxSupported));
        }

        return bandChannel;
    }

    /**
     * Reduce the bandwidth of the given channel iteratively to reach the given bandwidth
     * <p>At each call, select the sub that is closer to the primary number and reduce it
     * down to the requested bandwidth</p>
     * @param channel the given channel
     * @param newChannelBandwidth the targeted bandwidth
     * @return the channel derived from the given with the requested bandwidth
     */
    public static NextGenerationRadioChannel dropChannelBandwidthTo(NextGenerationRadioChannel channel,
                                                                ChannelBandwidth newChannelBandwidth) {

        // Widening is not possible.
        if(channel.getChannelBandwidth().getBandwidthMHz() < newChannelBandwidth.getBandwidthMHz()){
            return NextGenerationRadioChannel.UNKNOWN;
        }
        else if(channel.getChannelBandwidth().equals(newChannelBandwidth)){
            return channel;
        }
        else{
            NextGenerationRadioChannel[] splittedChannelParts = split(channel);
            // Only a 20 MHz channel splits into nothing.
            if(splittedChannelParts.length != 2)
                return NextGenerationRadioChannel.UNKNOWN;

            NextGenerationRadioChannel lowChannel  = splittedChannelParts[0];
            NextGenerationRadioChannel highChannel = splittedChannelParts[1];

            int primaryChannel = channel.getPrimaryChannel();

            // The halves are compared by the distance from their center numbers to the primary.
            int lowDistToPrimary = Math.abs(lowChannel.getCenterFrequencyChannel() - primaryChannel);
            int highDistToPrimary = Math.abs(highChannel.getCenterFrequencyChannel() - primaryChannel);

            NextGenerationRadioChannel nextChannel = lowChannel;

            // on a tie, keep the lower part
            if(lowDistToPrimary > highDistToPrimary){
                nextChannel = highChannel;
            }

            if(nextChannel.getChannelBandwidth().equals(newChannelBandwidth)){
                return nextChannel;
            }
            else{
                // One step per halving, so 160 down to 20 takes at most three calls.
                return dropChannelBandwidthTo(nextChannel, newChannelBandwidth);
            }
        }
    }

    /**
     * Splits a channel from BW N to BW N-1
     * @param channel to split
     * @return a pair of channels with scaled bandwidths
     */
    private static NextGenerationRadioChannel[] split(NextGenerationRadioChannel channel) {
        if(ChannelBandwidth.BW_20.equals(channel.getChannelBandwidth())){
            return new NextGenerationRadioChannel[]{};
        }

        int minIndex = getMinChannelIndex(channel);
        int maxIndex = getMaxChannelIndex(channel);

        // For 80 MHz with center 42, the halves are centered at 38 and 46.
        int centerLow  = (minIndex + channel.getCenterFrequencyChannel() - 2) / 2;
        int centerHigh = (maxIndex + channel.getCenterFrequencyChannel() + 2) / 2;

        int oldPrimary = channel.getPrimaryChannel();
        //TODO find better assumption should the primary not be within any of the derived channels
        int primaryLow  = oldPrimary;
        int primaryHigh = oldPrimary;

        // A half that does not contain the old primary gets the parent's outermost 20 MHz sub
        // channel on its side, so each half's primary lies inside it.
        if(!isPrimaryWithinChannel(primaryLow, centerLow, channel.getChannelBandwidth().down())){
            primaryLow = minIndex;
        }
        NextGenerationRadioChannel channelLow =
                new NextGenerationRadioChannel(primaryLow,  centerLow,  channel.getFrequencyBand(), channel.getChannelBandwidth().down());

        if(!isPrimaryWithinChannel(primaryHigh, centerHigh, channel.getChannelBandwidth().down())){
            primaryHigh = maxIndex;
        }
        NextGenerationRadioChannel channelHigh =
                new NextGenerationRadioChannel(primaryHigh, centerHigh, channel.getFrequencyBand(), channel.getChannelBandwidth().down());

        return new NextGenerationRadioChannel[]{channelLow, channelHigh};
    }

    /**
     * Returns the unknown channel, if the regulatory domain does not support these channel parameters at all.
     *
     * @param regulatoryDomain the regulatory domain
     * @param primaryChannel the primary channel number
     * @param bandwidth the channel bandwidth
     * @return channel data structure
     */
    public static Channel getChannelBasedOnPrimary(RegulatoryDomain regulatoryDomain, int primaryChannel, ChannelBandwidth bandwidth) {
        ChannelSet allowedChannels = regulatoryDomain.getAllowedChannels(bandwidth);
        return getChannelBasedOnPrimary(allowedChannels, primaryChannel, bandwidth);
    }

    /**
     * @param allowedChannels the channels to choose from
     * @param primaryChannel the primary channel number
     * @param bandwidth the channel bandwidth
     * @return the first allowed channel with the given primary and bandwidth, or the unknown channel
     */
    public static Channel getChannelBasedOnPrimary(final ChannelSet allowedChannels, final int primaryChannel, final ChannelBandwidth bandwidth) {
        // A one-element array serves as the result holder because the anonymous class can only
        // capture effectively final locals.
        final Channel[] result = new Channel[1];
        result[0] = UnknownChannel.getInstance();
        // Candidates come in forEachCenterChannel order. The first allowed one wins and returning
        // false stops the search.
        forEachCenterChannel(primaryChannel, bandwidth, new ChannelNumberOper() {
            @Override public boolean perform(int centerNumber) {
                Channel channel = Channel.wide(primaryChannel, centerNumber, bandwidth);
                if(allowedChannels.contains(channel)){
                    result[0] = channel;
                    return false;
                }
                return true;
            }
        });
        return result[0];
    }

    /**
     * Tells if the channel defined by possibleSubChannel might be a subchannel of
     * parentChannel without taking the primary channel number into consideration.
     * @param parentChannel the possibly enclosing channel
     * @param possibleSubChannel the possibly enclosed channel
     * @return true if conditions are met, see description.
     */
    public static boolean isSubChannel(NextGenerationRadioChannel parentChannel, NextGenerationRadioChannel possibleSubChannel) {
        // The bandwidth must be strictly higher, so no channel is a sub channel of itself. Both
        // bounds are inclusive.
        return parentChannel.getChannelBandwidth().isHigherThan(possibleSubChannel.getChannelBandwidth()) &&
                getMinChannelIndex(parentChannel) <= getMinChannelIndex(possibleSubChannel) &&
                getMaxChannelIndex(possibleSubChannel) <= getMaxChannelIndex(parentChannel);
    }
}
