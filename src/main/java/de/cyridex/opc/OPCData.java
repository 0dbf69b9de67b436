package de.cyridex.opc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

/**
 * DTO which defines a container for one timestamp with multiple tag/value pairs.
 */
@XmlRootElement(name="OPCData")
public class OPCData implements Serializable, Comparable<OPCData> {

	private static final long serialVersionUID = -5850501586387371826L;
	private boolean send;
	private int agentId;
	private double timestamp;
	private int id;
	/**
	 * Unlike the value and spectra lists, this stays null until it is set.
	 */
	private List<OPCBlockInfo> blockInfos;
	private List<OPCValue> opcvalues;
	private List<OPCSignal> opcspectra;
	private String servicename;
    private boolean csvWritten;
    /**
     * Starts at 1 unless XML or setVersion overrides it.
     */
    private int version = 1;
    
	public int getVersion() {
		return this.version;
		
	}
	
	@XmlAttribute
	public void setVersion(final int v) {
		this.version = v;
	}
	
	public boolean isSend() {
		return send;
	}
	
	/**
	 * @param send true if this instance was already sent,false else
	 */
	@XmlTransient
	public void setSend(final boolean send) {
		this.send = send;
	}
			
	/**
	 * @return the timestamp
	 */
	public double getTimestamp() {
		return this.timestamp;
	}
	
	public OPCData(final boolean send, final int agentId, final double timestamp,
			final int id, final String servicename) {
		this();
		this.send=send;
		this.agentId = agentId;
		this.timestamp = timestamp;
		this.id = id;
		this.servicename = servicename; 
	}
	
	/**
	 * constructor with empty value and spectra lists
	 */
	public OPCData() {
		// Both lists start empty so that isEmpty and getOpcvalues work on a fresh instance.
		opcvalues = new ArrayList<OPCValue>();
		this.opcspectra = new ArrayList<OPCSignal>();
	}
	
	/**
	 * constructor with id
	 * @param id
	 */
	public OPCData(final int id) {
		this();
		this.id = id;
	}
	
	/**
	 * @param stamp the timestamp to set
	 */
	@XmlAttribute
	public void setTimestamp(final double stamp) {
		this.timestamp = stamp;
	}
	
	/**
	 * @return the agentId
	 */
	public int getAgentId() {
		return agentId;
	}
	
	/**
	 * @param agentId the agentId
	 */
	@XmlAttribute
	public void setAgentId(int agentId) {
		this.agentId = agentId;
	}
	
	/**
	 * @return the id
	 */
	public int getId() {
		return this.id;
	}
	
	/**
	 * @param id
	 */
	@XmlAttribute
	public void setId(final int id) {
		this.id = id;
	}
	
	/**
	 * @return the opcvalues
	 */
	public List<OPCValue> getOpcvalues() {
		// Sorts the stored list in place on every call. The caller gets that same list, reordered,
		// not a copy.
		Collections.sort(this.opcvalues);
		return opcvalues;
	}

	/**
	 * @param opcvalues the opcvalues to set
	 */
	@XmlElement
	public void setOpcvalues(List<OPCValue> opcvalues) {
		this.opcvalues = opcvalues;
	}


	public String getServicename() {
		return servicename;
	}

	@XmlAttribute
	public void setServicename(String serviceName) {
		this.servicename = serviceName;
	}

	public List<OPCSignal> getOpcspectra() {
		return opcspectra;
	}

	@XmlElement
	public void setOpcspectra(List<OPCSignal> opcspectra) {
		this.opcspectra = opcspectra;
	}

	public int compareTo(OPCData o) {
		// Orders by timestamp only. Equal timestamps compare as 0, and so does NaN against
		// anything, whatever the ids or values.
		if(this.timestamp < o.getTimestamp()) return -1;
        if(this.timestamp > o.getTimestamp()) return 1;
        return 0;
	}
	
    /**
     * @return true if the data object has already been processed , false otherwise
     */
    public boolean isCsvWritten() {
    	return this.csvWritten;
    }
    
    /**
     * marks the object as 'csvWritten'
     * @param b:true if this object was processed,false denotes that is not
     */
    public void setCsvWritten(final boolean b) {
    	this.csvWritten = b;
    }

	public List<OPCBlockInfo> getBlockInfos() {
		return blockInfos;
	}

	@XmlElement
	public void setBlockInfos(List<OPCBlockInfo> blockInfos) {
		this.blockInfos = blockInfos;
	}
	
	public boolean isEmpty() {
		// Looks only at values and spectra. An instance holding just block infos still counts as
		// empty.
		return opcvalues.isEmpty() && opcspectra.isEmpty(); 
	}
}
