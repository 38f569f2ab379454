/*
 * Reads whitespace-separated numeric text and joins each run of consecutive point lines into
 * edges, keeping lines that start with '#' aside. Construct it with a stream or a file, then call
 * readEdges once, since it consumes and closes the stream. getCommentLines returns the list that
 * collects comment lines across calls.
 */
package com.sellenia.geometry2d.util;

import com.sellenia.geometry2d.Edge2D;
import com.sellenia.geometry2d.Point2D;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;

public class GnuPlot2DLineReader {
	
	public static final Logger logger = Logger.getLogger("com.sellenia.geometry2d.util");
	
	private InputStream inputStream;
	
	private List<String> commentLines = new ArrayList<>();
	
	public GnuPlot2DLineReader(InputStream inputStream) {
		if( inputStream == null ) {
			throw new IllegalArgumentException("Input stream can not be null");
		}
		this.inputStream = inputStream; 
	}

	/**
	 * A missing file is only logged, leaving inputStream null so that readEdges returns an empty
	 * list.
	 */
	public GnuPlot2DLineReader(File file) {
		try {
			this.inputStream = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			logger.error("Could not read lines from " + file, e);
		}
	}
	
	public List<Edge2D> readEdges() {
		// the file could not be opened in the constructor
		if( inputStream == null ) {
			return Collections.emptyList();
		}
		
		BufferedReader reader = null;
		
		try {
			reader = new BufferedReader( new InputStreamReader( inputStream ));
			
			
			String line = reader.readLine();
			List<Edge2D> resultLines = new ArrayList<>();
			Point2D prevPoint = null;
			
			while( line != null ) {
				Point2D point = processLine(line);

				// 1. First point 
				// 1.1 general 
				// 2. There is a point before
				// 2.1 do the line 
				// 3. There is no point before
				// 3.1 nothing to do
				
				if (point != null) {
					// There is a point
					if( prevPoint != null ) {
						resultLines.add(new Edge2D(prevPoint, point));
					} 
					
					prevPoint = point;					
				} else { 
					prevPoint = null;
				}
				
				line = reader.readLine();
			} 
			
			
			
			return Collections.unmodifiableList(resultLines);
		} catch (FileNotFoundException ignore) {
		} catch (IOException e) {
			// A read failure discards the edges gathered so far and falls through to an empty
			// list.
			logger.error("Could not read lines stream", e);
		} finally {
			if( reader != null ) {
				try {
					reader.close();
				} catch (IOException ignore) {
				}
			}
		}
			
		return Collections.emptyList();
	}
	
	private Point2D processLine(String line) {
		if( line.startsWith("#")) {
			commentLines.add(line);
			
			return null;			
		}
			
		// Only the first two tokens are used. Leading whitespace yields an empty first token that
		// fails to parse, so such lines count as breaks.
		String [] strArray = line.split("\\s+");
		if( strArray.length >= 2 ) { 
			try {
				return new Point2D(Double.parseDouble(strArray[0]), Double.parseDouble(strArray[1]));
			} catch (NumberFormatException e) {
			}
		}
		
		return null;
	}
	
	public List<String> getCommentLines() {
		return commentLines;
	}
}
