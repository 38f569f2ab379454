/*
 * Repacks spectrum measurement sessions into compressed chunks in a component store. Each sweep's
 * compacted power bytes are mapped to 8-bit gray levels and written as one image row. The sessions
 * are processed one after another. Each session fills row-limited grayscale images, each sized for
 * the session's bin count, and writes a full image as a JPEG after a fixed header. The header
 * holds a version byte and a 256-entry table of the dBm value for each gray level. The returned
 * sessions reference the data by chunk ID, offset and length instead of holding the bytes.
 */
package com.sellenia.sitesurvey.model.survey.recording;

import com.sellenia.commons.exception.ProgrammingError;
import com.sellenia.modelservice.spectrum.SpectrumPart;
import com.sellenia.sitesurvey.model.spectrum.CompressedSpectrumMeasurementsDataSource;
import com.sellenia.sitesurvey.model.spectrum.DataSourceSpectrumPowerMeasurements;
import com.sellenia.sitesurvey.model.spectrum.DefaultSpectrumPart;
import com.sellenia.sitesurvey.model.spectrum.Spectrum;
import com.sellenia.sitesurvey.model.spectrum.SpectrumDataIdentifier;
import com.sellenia.sitesurvey.model.spectrum.SpectrumMeasurementSession;
import com.sellenia.sitesurvey.model.spectrum.SpectrumStorageType;
import com.sellenia.sitesurvey.project.json.ProjectComponent;
import com.sellenia.survey.esx.store.ComponentStore;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.wifi.physics.Power;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;

import javax.imageio.ImageIO;

public class CompressedSpectrumWriter implements SpectrumWriter {

	private static final int DEFAULT_MAX_BINS_PER_CHUNK = 5000000; // One grayscale pixel per bin, so about 5 megapixels per chunk image
	
	/**
	 * Powers are clamped to the range -100 dBm to -10 dBm, so RANGE_DBM is 90.
	 */
	private static final double LOWER_THRESHOLD_DBM = -100;
	private static final double UPPER_THRESHOLD_DBM = -10;
	private static final double RANGE_DBM = UPPER_THRESHOLD_DBM - LOWER_THRESHOLD_DBM;
	
	/**
	 * The array is 1025 bytes: one version byte, then 256 big-endian float bits, four bytes per
	 * gray level.
	 */
	private static final byte[] chunkHeader;
	static {
		chunkHeader = new byte[1025];
		chunkHeader[0] = 0; // version 0
		int headerPtr=1;
		for (int i=0;i<256;i++) {
			// Gray level i maps to -100 plus floor(i/256*90). For example, i=128 gives
			// floor(45)=45, so -55 dBm.
			float val = (float)LOWER_THRESHOLD_DBM + (float)Math.floor(i / (256.0f) * RANGE_DBM);
			int bits = Float.floatToIntBits(val);
			chunkHeader[headerPtr++] = (byte)((bits >> 24) & 0xff);
			chunkHeader[headerPtr++] = (byte)((bits >> 16)  & 0xff);
			chunkHeader[headerPtr++] = (byte)((bits >> 8)   & 0xff);
			chunkHeader[headerPtr++] = (byte)( bits         & 0xff);
		}
	}
	
	/**
	 * Caps the pixels, and therefore bins, per chunk image. The sweeps per chunk are this value
	 * divided by the bins per sweep.
	 */
	private int maxBinsPerChunk;
	
	public CompressedSpectrumWriter() {
		this(DEFAULT_MAX_BINS_PER_CHUNK);
	}
	
	public CompressedSpectrumWriter(int maxBinsPerChunk) {
		this.maxBinsPerChunk = maxBinsPerChunk;
	}
	
	@Override
	public List<SpectrumMeasurementSession> writeSpectrums(ComponentStore store, ID surveyId, Iterator<SpectrumMeasurementSession> sessionIt) throws IOException {
		
		List<SpectrumMeasurementSession> packedSessions = new ArrayList<>();
		
		CompressedSpectrumMeasurementsDataSource dataSource = new CompressedSpectrumMeasurementsDataSource(store, surveyId);
		
		while (sessionIt.hasNext()) {
			List<ID> chunkIds = new ArrayList<>();
			ID chunkId = new ID();
			
			SpectrumMeasurementSession session = sessionIt.next();
			Spectrum firstSpec = session.getSpectrums().get(0);
			int binsPerSweep = 0;
			for (SpectrumPart part: firstSpec.getParts()) {
				binsPerSweep += part.getMeasurements().getMeasurementCount();
			}
			
			// For example, 5,000,000 bins with 1000 bins per sweep gives 5000 sweeps (image rows)
			// per chunk.
			int maxSweepsPerChunk = maxBinsPerChunk / binsPerSweep;
			int sweepIdx = 0;
			BufferedImage currentImage = null;
			byte[] imgData = null;
			int imgDataPtr = 0;
			
			List<Spectrum> packedSpectrums = new LinkedList<>();
			
			for (Spectrum spec: session.getSpectrums()) {
					
				int binsInSweep = 0;
				for (SpectrumPart part: spec.getParts()) {
					binsInSweep += part.getMeasurements().getMeasurementCount();
				}
				if (binsInSweep != binsPerSweep) {
					throw new ProgrammingError("Spectrum sweeps belonging to the same session must have matching bin count");
				}
				
				if (currentImage == null) {
					// Height is the smaller of a full chunk and the sweeps left. For 12000 sweeps
					// at 5000 per chunk, the images are 5000, 5000 and 2000 rows, so the last one
					// fills exactly.
					currentImage = new BufferedImage(binsPerSweep, Math.min(maxSweepsPerChunk, session.getSpectrums().size()-sweepIdx), BufferedImage.TYPE_BYTE_GRAY);
					imgData = ((DataBufferByte)currentImage.getRaster().getDataBuffer()).getData();
					imgDataPtr = 0;
				}
				
				List<SpectrumPart> packedSpectrumParts = new ArrayList<>();
				
				for (SpectrumPart part: spec.getParts()) {
					byte[] compacted = part.getMeasurements().getMeasurementsCompacted();
					// Each part records its chunk, its byte offset in the image and its length,
					// which is the offset before this part's bytes are copied.
					packedSpectrumParts.add(
							new DefaultSpectrumPart(
									part.getFrequencyInterval(), 
									part.getStepResolution(),
									part.getStepDwellTimeNanos(), 
									new DataSourceSpectrumPowerMeasurements(dataSource, new SpectrumDataIdentifier(chunkId, imgDataPtr, compacted.length), false)));
					for (int i=0;i<compacted.length;i++) {
						imgData[imgDataPtr++] = toGrayScale(compacted[i]);
					}
				}
				
				packedSpectrums.add(new Spectrum(
						spec.getTimeInterval(),
						spec.getFrequencyInterval(), 
						packedSpectrumParts
				));
				
				// The image is written only when every pixel is filled. A partly filled image left
				// at the end of a session is not written.
				if (imgDataPtr == imgData.length) {
					chunkIds.add(chunkId);
					
					OutputStream os = store.openRootComponentDataOutputStream(ProjectComponent.getSpectrumChunkDataComponent(chunkId));
					try {
						// The header goes before the JPEG bytes, so a reader must skip the 1025
						// header bytes to reach the image.
						os.write(chunkHeader); 
						ImageIO.write(currentImage, "jpeg", os);
					} finally {
						os.close();
					}
					currentImage.flush();
					currentImage = null;
					// A new ID is made only after a chunk is written, so all sweeps of one image
					// share the same chunk ID.
					chunkId = new ID();
				}
				
				sweepIdx++;
			}
			
			packedSessions.add(new SpectrumMeasurementSession(
				session.getTimeInterval(), 
				session.getSpectrumAnalyzerInformation(), 
				session.getFrequencyInterval(), 
				SpectrumStorageType.COMPRESSED, 
				chunkIds, 
				Optional.of(maxSweepsPerChunk), 
				packedSpectrums));
			
		}
		
		return packedSessions;
	}
	
	/**
	 * Clamps to the threshold range, then scales linearly. For example, -55 dBm gives 0.5, and
	 * floor(127.995)=127. Also, -10 dBm gives floor(255.99)=255, which becomes byte -1 and reads
	 * as unsigned 255.
	 */
	private byte toGrayScale(byte dbmCompacted) {
		double dbm = Power.convertCompactToDbmDouble(dbmCompacted);
		
		if (dbm < LOWER_THRESHOLD_DBM) {
			dbm = LOWER_THRESHOLD_DBM;
		} else if (dbm > UPPER_THRESHOLD_DBM) {
			dbm = UPPER_THRESHOLD_DBM;
		}
		
		double percent = (dbm - LOWER_THRESHOLD_DBM) / RANGE_DBM;
		return (byte)Math.floor(percent * 255.99);
	}
}
