/*
 * Holds one statistics row: service, component, sub-component, metric name, host, text, reason,
 * date and integer metric. Fields are set only by the constructor and have no setters. toString
 * joins every field as "Label: value" pairs for logging.
 */
package oracle.rat.tfa.tnt.records;

import java.sql.Date;

/**
 * A single statistics row: service, component, metric and the recorded values.
 */
public class StatsRecord
{
  // Instance variables
  private String service;
  private String component;
  private String subComponent;
  private String metricName;
  private String host;
  private String recordedText;
  private String recordedReason;
  /**
   * A java.sql.Date, so it can be given straight to PreparedStatement.setDate.
   */
  private Date recordedDate;
  private int recordedMetric;
  
  public StatsRecord(String service, String component, String subComponent, String metricName, String host, String recordedText,
                      String recordedReason, Date recordedDate, int recordedMetric)
  {
    this.service = service;
    this.component = component;
    this.subComponent = subComponent;
    this.metricName = metricName;
    this.host = host;
    this.recordedText = recordedText;
    this.recordedReason = recordedReason;
    this.recordedDate = recordedDate;
    this.recordedMetric = recordedMetric;
  }
  
  public String getService()
  { return service; }

  public String getComponent()
  { return component; }

  public String getSubComponent()
  { return subComponent; }

  public String getMetricName()
  { return metricName; }

  public String getHost()
  { return host; }

  public String getRecordedText()
  { return recordedText; }
  
  public String getRecordedReason()
  { return recordedReason; }
  
  public Date getRecordedDate()
  { return recordedDate; }

  public int getRecordedMetric()
  { return recordedMetric; }

  public String toString()
  {
    StringBuffer sb = new StringBuffer();
    
    // The service is labelled "ServiceTest" in this text.
    sb.append("ServiceTest: ");
    // Null fields appear as the word "null", since StringBuffer.append writes that for a null
    // String.
    sb.append(service);
    sb.append(", Component: ");
    sb.append(component);
    sb.append(", SubComponent: ");
    sb.append(subComponent);
    sb.append(", MetricName: ");
    sb.append(metricName);
    sb.append(", Host: ");
    sb.append(host);
    sb.append(", RecordedText: ");
    sb.append(recordedText);
    sb.append(", RecordedReason: ");
    sb.append(recordedReason);
    sb.append(", RecordedDate: ");
    // java.sql.Date prints in yyyy-mm-dd form.
    sb.append(recordedDate);
    sb.append(", RecordedMetric: ");
    sb.append(recordedMetric);
    
    return sb.toString();
  }
}
