/*
 * Turns one survey XML element into a Survey with a single binary-file recording and adds it to
 * the domain's survey repository. parse reads the ids and hands the "recording" child to
 * parseRecording. parseRecording reads the recording's start time and duration first, because
 * every route point time and scanning bound is stored as a millisecond offset from that start. The
 * route, access point measurements, scanning intervals, scanning configuration and scanning unit
 * are then joined into one track, with all measurements keyed by that single scanning unit.
 * Positions come from the injected PositionParser, and the BinaryStore is passed on to the
 * recording.
 */
package com.sellenia.sitesurvey.project.reader.v1dot3;

import com.domainlanguage.time.Duration;
import com.domainlanguage.time.TimeInterval;
import com.domainlanguage.time.TimePoint;
import com.sellenia.commons.exception.ProgrammingError;
import com.sellenia.commons.iterator.EmptyIterator;
import com.sellenia.commons.iterator.SingleElementIterator;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.survey.DefaultTrack;
import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.sitesurvey.model.survey.recording.BinaryFileRecording;
import com.sellenia.sitesurvey.model.survey.recording.Recording;
import com.sellenia.sitesurvey.model.survey.recording.Track;
import com.sellenia.sitesurvey.model.survey.route.DefaultRoutePoint;
import com.sellenia.sitesurvey.model.survey.route.Route;
import com.sellenia.sitesurvey.model.survey.route.RoutePoint;
import com.sellenia.sitesurvey.model.survey.scanning.ScanningConfiguration;
import com.sellenia.sitesurvey.project.reader.AccessPointMeasurementParser;
import com.sellenia.sitesurvey.project.reader.ScanningConfigurationParser;
import com.sellenia.sitesurvey.time.UTCDateTimeFormat;
import com.sellenia.survey.esx.store.BinaryStore;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.map.NullPosition;
import com.sellenia.wifi.ScanningUnit;
import com.sellenia.wifi.UnknownScanningUnit;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.OptionalLong;

import nu.xom.Element;
import nu.xom.Elements;

import org.apache.log4j.Logger;

public class SurveyXmlParser {
	
	private final SiteSurveyDomain siteSurveyDomain;
	
	private final BinaryStore binaryStore;
	
	private final PositionParser positionParser;
	
	public SurveyXmlParser(SiteSurveyDomain siteSurveyDomain, BinaryStore binaryStore, PositionParser positionParser) {
		this.siteSurveyDomain = siteSurveyDomain;
		this.binaryStore = binaryStore;
		this.positionParser = positionParser;
	}

	/**
	 * Reads the id and the optional legacy id, then the "recording" child. When parseRecording
	 * returns null, the survey is logged by its legacy id if present, else by its id, and nothing
	 * is added to the repository.
	 */
	public void parse(Element surveyElement) {
		ID surveyId = com.sellenia.sitesurvey.project.reader.AttributeParsers.idFrom(surveyElement);
		OptionalLong legacySurveyId = com.sellenia.sitesurvey.project.reader.AttributeParsers.legacyIdFrom(surveyElement);
		Recording recording = parseRecording(surveyElement.getFirstChildElement("recording"),surveyId,legacySurveyId);		
		if(recording==null) {
			Logger.getLogger(SurveyXmlParser.class).warn("Discarding survey with zero valid route points: "
					+ (legacySurveyId.isPresent() ? String.valueOf(legacySurveyId.getAsLong()) : String.valueOf(surveyId)));
		} else {
			// A missing name attribute makes getAttributeValue return null, and that null is
			// passed on as the survey's name.
			Survey survey = new Survey(surveyId, surveyElement.getAttributeValue("name"), recording);
			String description = surveyElement.getAttributeValue("description");
			if(description!=null) {
				try {
					// The description is stored URL-decoded, so "Floor%202+east" becomes "Floor 2
					// east". UTF-8 is a charset every JVM must support, so the catch branch is not
					// expected to run.
					survey.getSurveyNote().addNote(URLDecoder.decode(description,"UTF-8"));
				} catch (UnsupportedEncodingException e) {
					throw new ProgrammingError(e);
				}
			}
			survey.setLegacyId(legacySurveyId);
			siteSurveyDomain.getSurveyRepository().add(survey);
		}
	}
	
	/**
	 * The interval is parsed before anything else because its start is the base time for every
	 * route point and scanning interval below.
	 */
	private Recording parseRecording(Element element,ID surveyId,OptionalLong legacySurveyId) {
		TimeInterval interval = parseTimeInterval(element);
		Route route = parseRoute(element.getFirstChildElement("route"),interval.start());
		// A route made only of null positions yields no recording
		if(route.stream().allMatch(rp -> NullPosition.INSTANCE.equals(rp.getPosition()))) {
			return null;
		}
		List<AccessPointMeasurement> accessPointMeasurementList = parseAccessPointMeasurements(
				element.getFirstChildElement("accessPointMeasurements"));
		List<TimeInterval> scanningIntervals = parseScanningIntervals(
				element.getFirstChildElement("scannings"),interval.start());
		ScanningConfiguration scanningConfiguration = ScanningConfigurationParser.
				parse(element.getFirstChildElement("scanningConfiguration"));
		ScanningUnit scanningUnit = parseScanningUnit(element.getFirstChildElement("card"));
		
		// The map holds exactly one entry, so every parsed measurement is attributed to the
		// scanning unit of the one track.
		Map<ScanningUnit, List<AccessPointMeasurement>> accessPointMeasurements = new HashMap<>();
		accessPointMeasurements.put(scanningUnit, accessPointMeasurementList);
		
		Track track = new DefaultTrack(scanningIntervals, scanningUnit, scanningConfiguration, false, false);
		
		// Only the interval, route, the single track, the measurement map, the binary store and
		// the legacy id carry data; every other iterator and map argument is empty.
		return BinaryFileRecording.createBinaryFileRecording(interval, route, 
				SingleElementIterator.create(track),accessPointMeasurements,EmptyIterator.getInstance(),Collections.emptyMap(),
				binaryStore,legacySurveyId,
				EmptyIterator.getInstance(), EmptyIterator.getInstance(), EmptyIterator.getInstance(),
				EmptyIterator.getInstance(), EmptyIterator.getInstance());
	}

	/**
	 * A missing "card" element yields UnknownScanningUnit instead of failing the survey.
	 */
	private ScanningUnit parseScanningUnit(Element scanningUnitElement) {
		if(scanningUnitElement==null) 
			return UnknownScanningUnit.getInstance();
		return ScanningUnitParser.parseScanningUnit(scanningUnitElement);
	} 

	/**
	 * Each "scanning" child becomes one closed interval whose bounds are offsets from baseTime,
	 * and the list keeps document order.
	 */
	private List<TimeInterval> parseScanningIntervals(Element scanningsElement,TimePoint baseTime) {
		ArrayList<TimeInterval> results = new ArrayList<>();
		
		Elements scanningElements = scanningsElement.getChildElements("scanning");
		
		for (int i = 0; i < scanningElements.size(); i++) {
			results.add(parseScanningTimeInterval(scanningElements.get(i), baseTime));
		}

		return results;
	}

	private TimeInterval parseScanningTimeInterval(Element element,TimePoint baseTime) {
		TimePoint startTime = parseTimePoint(element,baseTime,"start");
		TimePoint endTime = parseTimePoint(element,baseTime,"end");
		return TimeInterval.closed(startTime, endTime);
	}

	/**
	 * The attribute holds milliseconds after baseTime. With a base of 10:00:00.000 and a value of
	 * "2500", the result is 10:00:02.500. A missing or non-numeric value makes Long.valueOf throw
	 * NumberFormatException.
	 */
	private TimePoint parseTimePoint(Element element,TimePoint baseTime,String name) {
		return baseTime.plus(Duration.milliseconds(Long.valueOf(element.getAttributeValue(name))));
	}

	private List<AccessPointMeasurement> parseAccessPointMeasurements(Element element) {
		Elements elements = element.getChildElements("accessPointMeasurement");
		List<AccessPointMeasurement> results = new ArrayList<>(elements.size());
		for(int i=0;i<elements.size();i++)
			results.add(parseAccessPointMeasurement(elements.get(i)));
		return results;
	}

	private AccessPointMeasurement parseAccessPointMeasurement(Element element) {
		return AccessPointMeasurementParser.parse(element);
	}

	/**
	 * startTime is read with UTCDateTimeFormat, and a ParseException is rethrown unchecked, which
	 * aborts the whole survey. The end is start plus the millisecond duration, so duration "60000"
	 * gives a closed one-minute interval.
	 */
	private TimeInterval parseTimeInterval(Element element) {
		TimePoint startTime;
		try {
			startTime = TimePoint.from(UTCDateTimeFormat.parse(element.getAttributeValue("startTime")));
		} catch (ParseException e) {
			throw new RuntimeException(e);
		}
		Duration duration = parseDuration(element,"duration");
		return TimeInterval.closed(startTime, startTime.plus(duration));
	}

	private Duration parseDuration(Element element,String name) {
		return Duration.milliseconds(Long.valueOf(element.getAttributeValue(name)));
	}

	/**
	 * Route points keep document order, and each time attribute is an offset from baseTime, the
	 * same as the scanning bounds.
	 */
	private Route parseRoute(Element element,TimePoint baseTime) {
		List<RoutePoint> routePoints = new ArrayList<>(); 
		Elements childElements = element.getChildElements("routePoint");
		for(int i=0;i<childElements.size();i++) {
			routePoints.add(parseRoutePoint(childElements.get(i),baseTime));
		}
		return new Route(routePoints);
	}

	private RoutePoint parseRoutePoint(Element element,TimePoint baseTime) {
		// The position is read by positionParser from the routePoint element itself, and the
		// point's time is the base time plus its "time" offset.
		return new DefaultRoutePoint(positionParser.positionFrom(element), baseTime.plus(parseDuration(element, "time")));
	}

}
