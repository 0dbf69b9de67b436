/*
 * Holds one measured signal or spectrum for XML binding, together with a payload that is
 * compressed as soon as it is set. Payload bytes go from setData or setStreamData through
 * compress, which asks createCompressStream for a deflate or LZ4 frame stream based on the
 * compression field. getData then returns the stored compressed bytes unchanged. Because compress
 * reads the compression field when data is set, setCompression must be called before the data
 * setters; changing it afterwards does not recompress. The createStreamData helpers pack sample
 * arrays into fixed byte layouts.
 */
package de.cyridex.opc;

import de.cyridex.opc.lz4.LZ4FrameOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.DeflaterOutputStream;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.extern.slf4j.Slf4j;

@Slf4j
@XmlRootElement(name = "OPCSpectrum")
public class OPCSignal implements Serializable {

  private static final long serialVersionUID = -1273617332238286608L;

  public static final int TYPE_TIMESIGNAL = 1;
  public static final int TYPE_SPECTRUM = 2;

  public static final int FORMAT_STREAM = 2;

  public static final int COMPRESSION_NONE = 0;
  public static final int COMPRESSION_DEFL = 1;
  public static final int COMPRESSION_LZ4 = 2;

  private int spectrumId;
  private byte[] data;
  private double timestamp;
  /**
   * Defaults to deflate, so data set without calling setCompression first goes through
   * DeflaterOutputStream.
   */
  private int compression = COMPRESSION_DEFL;
  private int format = FORMAT_STREAM;
  private String service;

  private int sensor;
  private List<String> errorTags;
  private boolean singlePrecision = false;
  private String unit;
  private String comment;

  private int type;

  public OPCSignal() {
  }

  public int getCompression() {
    return compression;
  }

  @XmlAttribute
  public void setCompression(final int compression) {
    this.compression = compression;
  }

  public int getFormat() {
    return format;
  }

  @XmlAttribute
  public void setFormat(final int format) {
    this.format = format;
  }

  public int getType() {
    return this.type;
  }

  @XmlAttribute
  public void setType(final int type) {
    this.type = type;
  }

  public byte[] getData() {
    return data;
  }

  @XmlElement
  public void setData(final byte[] data) {
    // The stored array is the compressed form of the argument, so getData does not return what was
    // passed in here.
    this.data = compress(data);
  }

  /**
   * Packs samples in the big-endian double layout of createStreamData before compressing, and
   * forces format to FORMAT_STREAM whatever it held before.
   */
  public void setStreamData(final double timestep, final double[] data) {
    this.format = FORMAT_STREAM;
    this.data = compress(createStreamData(timestep, data));
  }

  public double getTimestamp() {
    return timestamp;
  }

  @XmlAttribute
  public void setTimestamp(final double timestamp) {
    this.timestamp = timestamp;
  }

  public int getSensor() {
    return sensor;
  }

  @XmlAttribute
  public void setSensor(final int sensor) {
    this.sensor = sensor;
  }

  public List<String> getErrorTags() {
    // Creates the list lazily, so items a caller adds to the returned list stay on this signal.
    if (errorTags == null) {
      this.errorTags = new ArrayList<>();
    }
    return this.errorTags;
  }

  @XmlElement
  public void setErrorTags(final List<String> errorTags) {
    this.errorTags = errorTags;
  }

  public String getService() {
    return this.service;
  }

  @XmlAttribute
  public void setService(final String service) {
    this.service = service;
  }

  private byte[] compress(final byte[] bytes) {
    // With COMPRESSION_NONE the caller's array is stored as is, without copying.
    if (this.compression == COMPRESSION_NONE) {
      return bytes;
    }
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    // Closing the stream in try-with-resources flushes the compressor's trailing output, so
    // toByteArray has to run after this block. An IOException is rethrown unchecked as
    // IllegalStateException.
    try (OutputStream os = createCompressStream(baos)) {
      os.write(bytes);
    } catch (IOException ioe) {
      throw new IllegalStateException("Unable to compress data", ioe);
    }
    return baos.toByteArray();
  }

  /**
   * Only reached for a compression value other than NONE: 1 gives deflate, 2 gives an LZ4 frame
   * stream with fixed constructor arguments, and any other value throws
   * UnsupportedOperationException.
   */
  private OutputStream createCompressStream(final OutputStream os) throws IOException {
    if (this.compression == COMPRESSION_DEFL) {
      return new DeflaterOutputStream(os);
    } else if (this.compression == COMPRESSION_LZ4) {
      return new LZ4FrameOutputStream(os, 7, false);
    } else {
      throw new UnsupportedOperationException("compression not supported: " + this.compression);
    }
  }


  /**
   * Layout in ByteBuffer's default big-endian order: an int sample count, the double timestep,
   * then each sample as a double. Three samples give 4 + 8 + 3*8 = 36 bytes. Null data returns
   * null.
   */
  public byte[] createStreamData(final double timestep, final double[] data) {
    if (data == null) {
      return null;
    }
    ByteBuffer bb = ByteBuffer.allocate(4 + 8 + (8 * data.length));
    bb.putInt(data.length);
    bb.putDouble(timestep);
    for (double d : data) {
      bb.putDouble(d);
    }
    return bb.array();
  }

  /**
   * Little-endian layout with no count: a float resolution followed by each amplitude as a float.
   * Five amplitudes give 4 + 5*4 = 24 bytes, so the number of values follows only from the array
   * length.
   */
  public byte[] createStreamDataSpectrum(final float resolution, final float[] amplitudes) {
    if (amplitudes == null) {
      return null;
    }
    ByteBuffer bb = ByteBuffer.allocate(4 + (4 * amplitudes.length));
    // The order must be set before the first put, because each put uses the order in effect at
    // that moment.
    bb.order(ByteOrder.LITTLE_ENDIAN);
    bb.putFloat(resolution);
    for (float d : amplitudes) {
      bb.putFloat(d);
    }
    return bb.array();
  }

  /**
   * Single-precision variant, little-endian and without a count: a double timestep, then floats.
   * Four samples give 8 + 4*4 = 24 bytes. Both the byte order and the header differ from the
   * double-array form.
   */
  public byte[] createStreamData(final double timestep, final float[] data) {
    if (data == null) {
      return null;
    }
    ByteBuffer bb = ByteBuffer.allocate(8 + (4 * data.length));
    bb.order(ByteOrder.LITTLE_ENDIAN);
    bb.putDouble(timestep);
    for (float d : data) {
      bb.putFloat(d);
    }
    return bb.array();
  }

  public String getComment() {
    return comment;
  }

  @XmlAttribute
  public void setComment(String comment) {
    this.comment = comment;
  }

  public String getUnit() {
    return unit;
  }

  @XmlAttribute
  public void setUnit(String unit) {
    this.unit = unit;
  }

  public int getSpectrumId() {
    return spectrumId;
  }

  @XmlAttribute
  public void setSpectrumId(int spectrumId) {
    this.spectrumId = spectrumId;
  }

  public boolean isSinglePrecision() {
    return singlePrecision;
  }

  @XmlAttribute
  public void setSinglePrecision(boolean singlePrecision) {
    this.singlePrecision = singlePrecision;
  }

  @Override
  public OPCSignal clone() {
    OPCSignal s = new OPCSignal();
    s.comment = comment;
    s.compression = compression;
    s.data = data;
    s.format = format;
    s.sensor = sensor;
    s.service = service;
    s.spectrumId = spectrumId;
    s.timestamp = timestamp;
    s.type = type;
    s.unit = unit;
    s.singlePrecision = singlePrecision;
    s.errorTags = errorTags == null ? null : new ArrayList<>(errorTags);
    return s;
  }
}
