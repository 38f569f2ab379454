/*
 * Stores an array of points as a signed short count followed by an x float and a y float for each
 * point, read and written through Data streams in big-endian order. A count of -1 marks a null
 * array. The field has no text form.
 */
package com.sellenia.coding.fields;

import com.sellenia.geometry.Point;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class PointArrayFieldCoding extends AbstractFieldCoding {

    public byte[] toBytes(Object object) {
        Point [] points = (Point[])object;
        // A null array writes -1 and no points, so the field is two bytes long.
        short length = (short) (points != null ?  points.length : -1);
        try {
            ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(byteOut);
            out.writeShort(length);
            if (points != null) {
                for (int i = 0; i < points.length; i++) {
                    Point p = points[i];
                    out.writeFloat((float)p.getX());
                    // Each coordinate is narrowed to float, so each point takes 8 bytes.
                    out.writeFloat((float)p.getY());
                }
            }
            out.flush();
            return byteOut.toByteArray();

        } catch (Exception e) {
            return null;
        }
    }

    /**
     * There is no text form, so both text conversions return null.
     */
    public byte[] toBytes(String fieldValue) {
        return null;
    }

    
    public String toString(byte[] fieldData, int pos) {
        return null;
    }
    

    public Object toObject(byte[] fieldData, int pos) {
        try {
            // Reads from pos to the end of the array. Data that ends mid-point raises an
            // exception, which is caught and returns null.
            ByteArrayInputStream byteIn = new ByteArrayInputStream(fieldData,pos,fieldData.length-pos);
            DataInputStream input = new DataInputStream(byteIn);
            short length = input.readShort();
            if (length<0) {
                return null;
            }
            Point [] points = new Point[length];
            for (int i=0;i<length;i++) {
                float x = input.readFloat();
                float y = input.readFloat();
                points[i] = new Point(x,y);
            }
            return points;
        } catch (Exception e) {
            return null;
        }
    }
    
    public int getByteCount(byte [] data, int pos) {
        try {
            ByteArrayInputStream byteIn = new ByteArrayInputStream(data,pos,data.length-pos);
            DataInputStream input = new DataInputStream(byteIn);
            short length = input.readShort();
            if (length<0) {
                return 2;
            }
            // The count is followed by 8 bytes per point, so 3 points span 2 + 24 = 26 bytes. A
            // failed read returns 0.
            return 2+(length*8);
        } catch (Exception e) {
        }
        return 0;
    }
}
