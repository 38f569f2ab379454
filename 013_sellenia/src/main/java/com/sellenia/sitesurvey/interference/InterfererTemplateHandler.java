package com.sellenia.sitesurvey.interference;

import com.sellenia.commons.log.Log;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.physics.Frequency;
import com.sellenia.wifi.physics.FrequencyInterval;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.math3.linear.BlockRealMatrix;
import org.apache.commons.math3.linear.CholeskyDecomposition;
import org.apache.commons.math3.linear.DecompositionSolver;
import org.apache.commons.math3.linear.MatrixUtils;
import org.apache.commons.math3.linear.RealMatrix;
import org.apache.commons.math3.linear.RealVector;
import org.apache.log4j.Level;

/**
 * Reader for interferer signature data in JSON format. After creating a <code>InterfererTemplateHandler</code> instance, it holds all the data
 * read from JSON. It performs resampling - from 39.0625 kHz to 78.125 kHz and 156.25 kHz, in steps of 2x the original.
 */
public class InterfererTemplateHandler {

	/**
	 * Logger instance.
	 */
	private static final Log LOG = Log.get(InterfererTemplateHandler.class);

	/**
	 * Default name of the templates file.
	 */
	public static final String TEMPLATES_FILE = "templates.json";

	/**
	 * Constant defining default sampling resolution when loading from JSON.
	 */
	public static final double TEMPLATE_DEFAULT_RESOLUTION_HZ = 39062.5;

	/**
	 * Used when calculating sampling resolution: resolutions are rounded so that they divide 312500 Hz evenly.
	 */
	public static final double OFDM_RESOLUTION_BANDWIDTH_HZ = 312500;


	/**
	 * Default resolution bandwidth for interferer matching, 78.125 kHz.
	 */
	public static final long TEMPLATE_LIVE_RESOLUTION = 78125;

	/**
	 * For correlation at survey level, we use a resolution of 156.25 kHz.
	 */
	public static final long TEMPLATE_SURVEY_RESOLUTION = 156250;

	/**
	 * Row 0 of every signature is the low end of the band's interval.
	 */
	public static final Map<FrequencyBand, FrequencyInterval> TEMPLATE_RANGES = new HashMap<>();

	static
	{
		TEMPLATE_RANGES.put(FrequencyBand.TWO, new FrequencyInterval(Frequency.megaHertz(2399.5), Frequency.megaHertz(2494.5)));
		TEMPLATE_RANGES.put(FrequencyBand.FIVE, new FrequencyInterval(Frequency.megaHertz(5000), Frequency.megaHertz(6000)));
	}

	/**
	 * Each supported resolution is a power-of-two multiple of the load resolution, as
	 * downsampleSignatures requires.
	 */
	public static final Set<Long> SUPPORTED_RESOLUTIONS;

	static
	{
		SUPPORTED_RESOLUTIONS = new HashSet<>();
		SUPPORTED_RESOLUTIONS.add(TEMPLATE_LIVE_RESOLUTION);
		SUPPORTED_RESOLUTIONS.add(TEMPLATE_SURVEY_RESOLUTION);
	}

	/**
	 * Value used to fill the signature cells that a template does not cover.
	 */
	private static final double MINIMUM_TEMPLATE_VALUE = 0.;

	// --------------------------------------------------------------------------------------------
	// Fields
	// --------------------------------------------------------------------------------------------

	/**
	 * Cache of signature columns at the survey resolution.
	 */
	private final Map<Integer, double[]> cachedSurveySignatures = new HashMap<>();

	/**
	 * Basic data. Each column is a signature. Each row is a frequency cell.
	 */
	private RealMatrix signatures;

	/**
	 * Resolution bandwidth of the <code>signatures</code> matrix. This is reset whenever the resolution is switched.
	 */
	private double resolutionBandwidthHz;

	private final FrequencyBand band;

	private final Map<String, Integer> devices;

	/**
	 * The cache: each entry in the map is a <code>RealMatrix</code> of downsampled signatures, keyed by resolution.
	 */
	private final Map<Long, RealMatrix> resampledSignatures = new HashMap<>();

	private final List<SpectrumSignatureBasedInterferer> interfererList;
	private DecompositionSolver admmCholesky;
	private double admmEpsilon;

	private double admmP;

	// --------------------------------------------------------------------------------------------
	// Creation
	// --------------------------------------------------------------------------------------------

	public InterfererTemplateHandler(double[][] signatureData, Map<String, Integer> devices, FrequencyBand band, List<SpectrumSignatureBasedInterferer> interfererList)
	{
		this.band = band;
		this.interfererList = interfererList;
		this.devices = devices;

		for (long resolution : SUPPORTED_RESOLUTIONS)
		{
			// The copy made inside downsampleSignatures leaves signatureData untouched between
			// iterations.
			resampledSignatures.put(resolution, downsampleSignatures(TEMPLATE_DEFAULT_RESOLUTION_HZ, resolution, new BlockRealMatrix(signatureData), band));
		}
		// Must come after the cache is filled, since it reads the resampled matrix and derives the
		// interferer signatures and ADMM state from it. The load resolution of 39062.5 Hz is not
		// in the cache, so the handler is never at that resolution.
		switchResolution(InterfererTemplateHandler.TEMPLATE_LIVE_RESOLUTION);
	}

	public List<SpectrumSignatureBasedInterferer> getInterfererList()
	{
		return interfererList;
	}


	/**
	 * Read JSON into a map of signatures, separating by band.
	 *
	 * @param file
	 * 		-- file to read from (expecting matching JSON)
	 *
	 * @return <code>Map</code> of band, with a matrix of signatures for each band and corresponding device name for each column;
	 * <code>null</code> if the file cannot be read
	 */
	public static Map<FrequencyBand, InterfererTemplateHandler> readTemplates(File file)
	{
		return LOG.benchmark(Level.INFO, "Interferer signatures loaded in %.2f seconds", () -> readTemplatesImpl(file));
	}

	private static Map<FrequencyBand, InterfererTemplateHandler> readTemplatesImpl(File file)
	{
		Gson gson = new Gson();
		Type t = new TypeToken<HashMap<Integer, HashMap<String, InterfererTemplate>>>() {
		}.getType();
		Map<Integer, HashMap<String, InterfererTemplate>> signatureMaps = null;
		try (FileReader r = new FileReader(file))
		{
			signatureMaps = gson.fromJson(r, t);
			r.close();
		}
		catch (FileNotFoundException e)
		{
			LOG.error("Template file not found.", e);
			return null;
		}
		catch (IOException e)
		{
			LOG.error("Template reading failed", e);
			return null;
		}

		Map<FrequencyBand, InterfererTemplateHandler> bandSignatureMap = new HashMap<>();
		for (Integer bandDigit : signatureMaps.keySet())
		{
			// Any key other than 24 is treated as FIVE. If several keys map to FIVE, the last one
			// processed replaces the earlier ones in the result map.
			FrequencyBand band = bandDigit == 24 ? FrequencyBand.TWO : FrequencyBand.FIVE;
			Map<String, InterfererTemplate> signaturesByName = signatureMaps.get(bandDigit);

			List<SpectrumSignatureBasedInterferer> interferers = new ArrayList<>();
			int signatureLength = getSignatureLength(band, TEMPLATE_DEFAULT_RESOLUTION_HZ);

			double[][] templateMatrix = new double[signatureLength][signaturesByName.size()];
			for (int i = 0; i < signatureLength; i++)
			{
				Arrays.fill(templateMatrix[i], MINIMUM_TEMPLATE_VALUE);
			}

			// [device name, signature index]
			Map<String, Integer> deviceList = new HashMap<>();
			int signatureIndex = 0;
			StringBuffer signaturesFoundList = new StringBuffer();
			for (String signature : signaturesByName.keySet())
			{
				InterfererTemplate template = signaturesByName.get(signature);
				// The template's frequency range must lie inside TEMPLATE_RANGES for the band;
				// otherwise idx is null.
				int[] idx = getFrequencyIndices(band, new FrequencyInterval(
						Frequency.hertz(template.freqFrom),
						Frequency.hertz(template.freqTo)
				), ensureProperResolution(template.resolutionBandwidth));
				if (idx == null)
				{
					LOG.warn("Template %s lies outside the band range and is skipped", template.identifier);
					continue;
				}

				double[] signatureData = new double[signatureLength];
				for (int i = 0; i < template.signature.length; i++)
				{
					templateMatrix[idx[0] + i][signatureIndex] = template.signature[i];
				}

				// The template keeps a copy padded to the full band length at the load resolution,
				// with the same values as its matrix column.
				System.arraycopy(template.signature, 0, signatureData, idx[0], template.signature.length);
				template.signature = signatureData;

				interferers.add(new SpectrumSignatureBasedInterferer(signatureIndex, TEMPLATE_RANGES.get(band), template));

				// Column order follows the map's iteration order. With a duplicate identifier, the
				// later column wins in deviceList, but both columns stay in the matrix.
				deviceList.put(template.identifier, signatureIndex++);

				signaturesFoundList.append(template.identifier + ",");
			}

			// Drop the columns left unused by skipped templates.
			for (int i = 0; i < signatureLength; i++)
			{
				templateMatrix[i] = Arrays.copyOf(templateMatrix[i], signatureIndex);
			}

			LOG.info("Loaded signature for: %s", signaturesFoundList.toString());
			InterfererTemplateHandler interfererTemplateHandler = new InterfererTemplateHandler(templateMatrix, deviceList, band, interferers);
			bandSignatureMap.put(band, interfererTemplateHandler);
		}

		return bandSignatureMap;
	}


	// ----------------------------------------------------------
	// Accessors
	// ----------------------------------------------------------

	public double[] getSignature(int index)
	{
		return signatures.getColumn(index);
	}

	public double[] getSignatureAtResolution(int index, long resolution)
	{
		if (resolution == getResolutionBandwidth())
		{
			return getSignature(index);
		}
		else if (resolution == InterfererTemplateHandler.TEMPLATE_SURVEY_RESOLUTION)
		{
			// Only survey-resolution columns are cached, keyed by column index. The cached array
			// is handed to every caller, so changing it changes later results.
			if (cachedSurveySignatures.containsKey(index))
			{
				return cachedSurveySignatures.get(index);
			}
			else
			{
				double[] signature = getResampledSignatures(resolution).getColumn(index);
				if (signature != null)
				{
					cachedSurveySignatures.put(index, signature);
				}
				return signature;
			}
		}
		return getResampledSignatures(resolution).getColumn(index);
	}

	public Map<String, Integer> getDeviceIndices()
	{
		return devices;
	}

	public FrequencyInterval getFrequencyInterval()
	{
		return TEMPLATE_RANGES.get(getBand());
	}

	public RealMatrix getSignatures()
	{
		return signatures;
	}

	public double getResolutionBandwidth()
	{
		return resolutionBandwidthHz;
	}

	// resolution in frequency bandwidth for interferer template
	// ----------------------------------------------------------

	/**
	 * Indices of the signature cells covered by the given interval, at the current resolution bandwidth.
	 */
	public int[] getFrequencyIndices(FrequencyInterval interferenceFrequencyInterval)
    {
	    // Uses the current resolution and does no range check, unlike the static variant below.
	    int idxStart = getFrequencyIndex(
			    interferenceFrequencyInterval.low().longValue(),
			    getFrequencyInterval().low().longValue(),
			    resolutionBandwidthHz
	    );

	    int idxFinish = getFrequencyIndex(
			    interferenceFrequencyInterval.high().longValue(),
			    getFrequencyInterval().low().longValue(),
			    resolutionBandwidthHz);

	    return new int[] {idxStart, idxFinish};
    }

	/**
	 * Looks up interval overlap with that of the template. If the interval is not included in the template range, <code>null</code> is returned.
	 * Otherwise, the indices in the feature vector intersected by passed interval <code>interval</code> are returned.
	 *
	 * @param band
	 * 		-- band we're in (the correct band of feature map)
	 * @param interval
	 * 		-- the passed frequency interval to resolve to vector cells
	 * @param resolution
	 * 		-- the resolution to resample by (e.g. 39062.5, 78125, 156250)
	 *
	 * @return -- 2 ints forming the index range of cells in the signature intersecting with specified <code>interval</code>
	 */
	public static int[] getFrequencyIndices(FrequencyBand band, FrequencyInterval interval, double resolution)
	{
		FrequencyInterval templateInterval = TEMPLATE_RANGES.get(band);
		// Partial overlap also returns null; the interval must lie wholly inside the band range.
		if (!templateInterval.includes(interval))
		{
			return null;
		}

		int idxStart = getFrequencyIndex(
				interval.low().longValue(),
				templateInterval.low().longValue(),
				ensureProperResolution(resolution)
		);

		int idxFinish = getFrequencyIndex(
				interval.high().longValue(),
				templateInterval.low().longValue(),
				ensureProperResolution(resolution)
		);
		return new int[] {idxStart, idxFinish};
	}

	/**
	 * Rounds a resolution to the nearest value that divides the OFDM resolution bandwidth a whole number of times.
	 *
	 * @param f
	 * 		-- a resolution we want to resample towards
	 *
	 * @return -- the rounded resolution, or <code>NaN</code> if none can be computed
	 */
	public static double ensureProperResolution(double f)
	{
		// For example, 78125 gives a multiplier of 4 and returns 78125, 156250 gives 2, and
		// 39062.5 gives 8. A value such as 80000 rounds to 4 and becomes 78125.
		double resolutionMultiplier = Math.round(OFDM_RESOLUTION_BANDWIDTH_HZ / f);
		if (Double.isFinite(resolutionMultiplier))
		{
			return OFDM_RESOLUTION_BANDWIDTH_HZ / resolutionMultiplier;
		}
		return Double.NaN;
	}

	// frequency and index conversion
	// ----------------------------------------------------------

	/**
	 * Index of the cell of width <code>btw</code> that holds <code>end</code>, counted from <code>start</code>. The value
	 * <code>(end - start) / btw</code> is truncated to an <code>int</code>.
	 *
	 * @param end
	 * 		-- frequency whose cell index is computed
	 * @param start
	 * 		-- start computing frequency band indices from this point on
	 * @param btw
	 * 		-- bandwidth between two consecutive frequencies
	 *
	 * @return -- index of the frequency cell
	 */
	public static int getFrequencyIndex(double end, double start, double btw)
	{
		// The cast truncates. For example, 2400 MHz from a 2399.5 MHz start at 78125 Hz gives
		// 500000 / 78125 = 6.4, which becomes cell 6.
		return (int) ((end - start) / btw);
	}

	/**
	 * Returns the frequency of cell <code>x</code>, i.e. <code>end + x * btw</code>.
	 *
	 * @param x
	 * 		-- the cell index
	 * @param end
	 * 		-- frequency of the first cell
	 * @param btw
	 * 		-- (band) bandwidth between two consecutive frequencies
	 *
	 * @return <code>end + x * btw</code>, which is most often a frequency in the template
	 */
	public static double getIndexFrequency(int x, double end, double btw)
	{
		return end + x * btw;
	}

	/**
	 * From the known signature material and knowledge of frequency interval, return the length of the signature in spectral cells of width
	 * <code>res</code>.
	 *
	 * @param band
	 * 		-- the frequency band we're in
	 * @param res
	 * 		-- the resolution bandwidth we're using at the moment
	 *
	 * @return -- data size of one signature
	 */
	public static int getSignatureLength(FrequencyBand band, double res)
	{
		FrequencyInterval interval = TEMPLATE_RANGES.get(band);
		// Both ends of the range are cells, hence the +1. For example, band FIVE spans 1000 MHz,
		// which is 12800 cells of 78125 Hz plus 1, so 12801.
		return getFrequencyIndex(interval.high().longValue(), interval.low().longValue(), ensureProperResolution(res)) + 1;
	}

	/**
	 * Return the length of the signature in spectral cells of width <code>getResolutionBandwidth()</code>.
	 */
	public int getSignatureLength()
	{
		return getFrequencyIndex(getFrequencyInterval().high().longValue(), getFrequencyInterval().low().longValue(), getResolutionBandwidth()) + 1;
	}

	// optimization
	// ----------------------------------------------------------

	/**
	 * ADMM use in given signature space
	 *
	 * @param r
	 * 		-- the spectrum feature matrix prepared in correct resolution for the signatures
	 *
	 * @return -- fit vector
	 */
	public RealVector fit(RealMatrix r)
	{
		// The row count of r must match getSignatureLength() at the current resolution.
		return InterferenceUtilities.admm(getSignatures(), r, getAdmmCholesky(), getAdmmPenalty(), getAdmmEpsilon());
	}

	/**
	 * Correlate a reconstruction in spectral space with a <code>realSpectrum</code>, a spectrum sampled with the same resolution as the templates.
	 *
	 * @param solution
	 * 		-- solution in signature space, will be used to construct spectrum. Make sure it's the same dims as computed.
	 * @param realSpectrum
	 * 		-- measured spectrum
	 *
	 * @return -- squared coefficient of multiple correlation
	 */
	public double correlate(RealVector solution, double[] realSpectrum)
	{
		return InterferenceUtilities.squaredCoefficientOfMultipleCorrelation(
				reconstructSpectrum(solution).toArray(),
				realSpectrum
		);
	}

	/**
	 * Reconstructs a spectrum vector for a given solution
	 */
	public RealVector reconstructSpectrum(RealVector solution)
	{
		// The solution needs one entry per signature column, and the result has one entry per
		// frequency cell.
		return getSignatures().operate(solution);
	}

	public double getAdmmEpsilon()
	{
		return admmEpsilon;
	}

	public DecompositionSolver getAdmmCholesky()
	{
		return admmCholesky;
	}

	public double getAdmmPenalty()
	{
		return admmP;
	}

	public FrequencyBand getBand()
	{
		return band;
	}

	public boolean switchResolution(long resolution)
	{
		if (!InterfererTemplateHandler.supportsResolution(resolution))
			return false;
		// Only supported resolutions are in the cache, so after the check above this finds a
		// matrix.
		this.signatures = getResampledSignatures(resolution);
		if (this.signatures == null)
		{
			LOG.error("Resampled signatures unavailable even though resolution is supported!");
			return false;
		}
		this.resolutionBandwidthHz = InterfererTemplateHandler.ensureProperResolution(resolution);

		for (SpectrumSignatureBasedInterferer sig : getInterfererList())
		{
			// Interferer ids are column indices, so each interferer is given its column at the new
			// resolution.
			sig.setSignature(getSignature(sig.getId()));
			sig.setResolutionBandwidth(this.resolutionBandwidthHz);
		}

		// The penalty is the mean squared column norm (squared Frobenius norm divided by the
		// number of signatures), with a floor of 0.1.
		this.admmP = Math.max(0.1, Math.pow(this.signatures.getFrobeniusNorm(), 2) / this.signatures.getColumnDimension());
		int rank = this.signatures.getColumnDimension();

		// Adding p times the identity to S^T S makes the square matrix, sized by the number of
		// signatures, positive definite for p > 0, so the Cholesky factorization can be formed.
		// Here rank is simply the column count.
		RealMatrix E = this.signatures.transpose().multiply(this.signatures).add(MatrixUtils.createRealIdentityMatrix(rank).scalarMultiply(this.admmP));
		this.admmCholesky = new CholeskyDecomposition(E).getSolver();

		// The tolerance grows with the square root of the number of signatures.
		this.admmEpsilon = Math.sqrt(rank) * 1E-15;

		return true;
	}

	public static boolean supportsResolution(long resolution)
	{
		return SUPPORTED_RESOLUTIONS.contains(resolution);
	}

	public RealMatrix getResampledSignatures(long resolution)
	{
		if (resampledSignatures.containsKey(resolution))
		{
			return resampledSignatures.get(resolution);
		}
		return null;
	}

	/**
	 * Resample the signatures and return a matrix resampled with the given resolution.
	 *
	 * @param startRes
	 * 		-- level of resampling we're starting from
	 * @param endRes
	 * 		-- level of resampling we're going towards, e.g.: <code>endRes</code> = 2 * <code>startRes</code>
	 * @param from
	 * 		-- the original signatures we're fitting for
	 * @param band
	 * 		-- signature frequency band
	 *
	 * @return -- new signature matrix, after resampling
	 */
	public RealMatrix downsampleSignatures(double startRes, double endRes, RealMatrix from, FrequencyBand band)
	{
		// return the original if no resampling is needed
		if (startRes == endRes)
			return from;

		double endResHz = ensureProperResolution(endRes);
		double startResHz = ensureProperResolution(startRes);

		// The ratio sets how many halving passes run. For example, 78125 / 39062.5 = 2 gives one
		// pass, and 156250 / 39062.5 = 4 gives two. An odd ratio is rejected; a ratio of 1 never
		// gets here because equal resolutions return early.
		int reductions = (int) (endResHz / startResHz);

		if (reductions % 2 != 0)
		{
			LOG.warn("Tried to downsample %f to %f (not a factor of 2)", startResHz, endResHz);
			return null;
		}
		else if (reductions <= 0)
		{
			LOG.warn("Tried to downsample with zero or less-than-zero factor");
			return null;
		}

		double sampleBandwidth = startResHz;
		RealMatrix original = from.copy();
		double[] maximumArray;

		RealMatrix resampled;
		do
		{
			// Row counts per pass for band TWO (95 MHz span) are 2433 at 39062.5 Hz, 1217 at 78125
			// Hz and 609 at 156250 Hz. Stepping r by 2 over 2433 rows yields exactly 1217 new
			// rows, so c matches downsampledRows.
			int originalRows = getSignatureLength(band, sampleBandwidth);

			sampleBandwidth *= 2;
			int downsampledRows = getSignatureLength(band, sampleBandwidth);

			resampled = new BlockRealMatrix(downsampledRows, original.getColumnDimension());
			// Recreated on every pass, so normalization uses only the maxima of the last pass.
			maximumArray = new double[resampled.getColumnDimension()];

			// first, build a new, downsampled matrix for this signature space
			// --------------
			// original row, new downsampled row
			int c = 0;
			for (int r = 0; r < originalRows; r += 2)
			{
				for (int i = 0; i < resampled.getColumnDimension(); i++)
				{
					final double lower = 0.5;
					final double upper = 0.5;
					resampled.setEntry(
							c, i,
							original.getEntry(r, i)
					);

					// Each new cell is its even-indexed source cell plus half of each neighbour.
					// At the first and last rows the index is clamped, so the edge cell itself
					// supplies the missing neighbour.
					resampled.addToEntry(
							c, i,
							(original.getEntry(Math.max(0, r - 1), i) * lower +
									 original.getEntry(Math.min(originalRows - 1, r + 1), i) * upper)
					);

					// track each column's maximum for the normalization below
					if (maximumArray[i] < resampled.getEntry(c, i))
					{
						maximumArray[i] = resampled.getEntry(c, i);
					}
				}

				c++;
			}

			// get originals and downsamplings iteratively for next run
			original = resampled.copy();
			reductions /= 2;
		}
		while (reductions > 1);

		// normalize the signatures in the resampled
		for (int i = 0; i < resampled.getRowDimension(); i++)
		{
			for (int j = 0; j < resampled.getColumnDimension(); j++)
			{
				// Scales every column so that its peak is 1 at the target resolution. A column
				// whose values are all zero or below keeps a maximum of 0, and this division then
				// yields NaN or infinite values. A matrix returned early for equal resolutions is
				// not normalized.
				resampled.setEntry(i, j, resampled.getEntry(i, j) / maximumArray[j]);
			}
		}

		return resampled;
	}

}
