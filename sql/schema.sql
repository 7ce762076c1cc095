-- Statistics rows written by DefaultStatsRecorder (runner, toaster with a Recordable processor).
CREATE TABLE recorded_statistics (
  service           VARCHAR2(100),
  component         VARCHAR2(100),
  sub_component     VARCHAR2(100),
  metric_name       VARCHAR2(100),
  host              VARCHAR2(100),
  recorded_metric   NUMBER(10),
  recorded_dateonly DATE,
  recorded_text     VARCHAR2(4000),
  recorded_reason   VARCHAR2(4000)
);

-- Provisioning events that SpikeJdbcUpdate updates.
CREATE TABLE beegroup_provisioning_events (
  group_name   VARCHAR2(256),
  event_source VARCHAR2(256)
);
