/*
 * Renders a whole SiteSurveyDomain as text by merging it into the Velocity template
 * domain-export-template.vm, which is loaded from the classpath. The constructor configures the
 * process-wide static Velocity engine. format then hands the template two helper objects: a
 * DomainHelper named "domain" that lists maps, access points, walls and radios, and a Converter
 * named "pick" that pulls single values such as ids, coordinates, radio settings and wall settings
 * out of those objects. The template decides the output layout, and these classes only supply
 * data.
 */
package com.sellenia.sitesurvey.project.export;

import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedWifiRadio;
import com.sellenia.sitesurvey.model.antenna.AntennaType;
import com.sellenia.sitesurvey.model.walls.WallSegment;
import com.sellenia.sitesurvey.position.Positional;
import com.sellenia.survey.model.entity.Entity;
import com.sellenia.survey.model.map.Map;
import com.sellenia.wifi.WlanBand;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.physics.Length;
import com.sellenia.wifi.physics.Power;

import java.io.Writer;
import java.util.List;
import java.util.Properties;

import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.Velocity;

public class DomainFormatter {

    /**
     * Configures the static Velocity singleton rather than a private engine, so the classpath
     * loader and the discarding log system apply to every user of Velocity in the process. Any
     * setup failure surfaces as a RuntimeException wrapping the cause.
     */
    public DomainFormatter() {
        try {
            Properties properties = new Properties();
            properties.setProperty("resource.loader", "class");
            properties.setProperty("class.resource.loader.class",
                "org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader");
            properties.setProperty("runtime.log.logsystem.class", "org.apache.velocity.runtime.log.NullLogSystem");
            Velocity.init(properties);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Looks the template up on every call and merges straight into the given writer. This method
     * neither flushes nor closes the writer, so the caller must flush it before relying on the
     * underlying stream. A missing template or a merge error becomes a RuntimeException.
     */
    public void format(SiteSurveyDomain domain, Writer writer) {
        try {
            Template template = Velocity.getTemplate("domain-export-template.vm");
            VelocityContext context = new VelocityContext();
            context.put("domain", new DomainHelper(domain));
            context.put("pick", new Converter());
            template.merge(context, writer);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Its methods read the domain's repositories at call time, so the output reflects the domain
     * as it is during the merge.
     */
    public class DomainHelper {
        private final SiteSurveyDomain domain;

        public DomainHelper(SiteSurveyDomain domain) {
            this.domain = domain;
        }

        public List<Map> maps() { return domain.getMapRepository().listAll(); }

        public List<AccessPoint> accessPoints() {
            return domain.getAccessPointRepository().listAll();
        }

        public List<WallSegment> walls() { return domain.getWallSegmentRepository().listAll(); }

        public List<Radio> radiosIn(AccessPoint accessPoint) { return accessPoint.getRadios(); }

        public boolean isMine(AccessPoint ap) { return ap.isMyAccessPoint(); }
    }

    /**
     * Each method unwraps a chain of getters so the template needs one call per value; for
     * example, x and y read the point of an entity's position.
     */
    public class Converter {

        public long id(Entity entity) { return entity.getId().toLong(); }

        public double x(Positional positional) { return positional.getPosition().getPoint().getX(); }
        public double y(Positional positional) { return positional.getPosition().getPoint().getY(); }

        public WlanBand band(SimulatedWifiRadio ap) { return ap.getWlanBand(); }
        public Channel channel(SimulatedWifiRadio ap) { return ap.getChannel(); }
        public Power power(SimulatedWifiRadio ap) { return ap.getTransmitPower(); }

        public AntennaType antenna(SimulatedWifiRadio ap) { return ap.getAntennaType(); }
        public String antennaName(SimulatedWifiRadio ap) { return antenna(ap).getName(); }
        public double antennaDirection(SimulatedWifiRadio ap) { return ap.getAntennaDirection(); }
        public double antennaTilt(SimulatedWifiRadio ap) { return ap.getAntennaTilt(); }
        public Length antennaHeight(SimulatedWifiRadio ap) { return ap.getAntennaHeight(); }

        /**
         * Wall values come from the segment's wall type, so all segments of one type print
         * identical attenuation, width and name.
         */
        public Double attenuation(WallSegment segment) { return segment.getWallType().getAttenuation(); }
        public Length wallWidth(WallSegment segment) { return segment.getWallType().getWidth(); }
        public String typeName(WallSegment segment) { return segment.getWallType().getDisplayName(); }
    }

}
