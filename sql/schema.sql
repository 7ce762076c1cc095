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

-- provisioning
create table tnt_systems (
  system_code varchar(30) primary key,
  description varchar(200),
  next_dbrefresh_datetime date,
  last_dbrefresh_start_datetime date,
  last_dbrefresh_finish_datetime date,
  last_dbrefresh_status varchar(30),
  last_dbrefresh_error varchar(2000),
  last_dbrefresh_total_members number(10),
  last_dbrefresh_deleted_members number(10),
  last_dbrefresh_added_members number(10),
  last_dbrefresh_percent_change float,
  last_dbrefresh_group_count number(10),
  last_dbrefresh_grp_over_thresh number(10)
);
create table tnt_roles (
  system_code varchar(30),
  role_name varchar(100),
  source varchar(10),
  description varchar(200),
  ldap_refreshed_datetime date,
  primary key (system_code, role_name)
);
create table tnt_role_users (
  system_code varchar(30),
  role_name varchar(100),
  user_name varchar(200),
  sub_group varchar(100),
  primary key (system_code, role_name, user_name)
);
create table tnt_applications (
  system_code varchar(30),
  application_code varchar(30),
  application_id varchar(100),
  application_type varchar(30),
  menu_prompt varchar(200),
  note varchar(400),
  enabled char(1) default 'Y',
  stand_alone char(1) default 'N',
  menu_order number(5),
  primary key (system_code, application_code)
);
create table tnt_application_roles (
  system_code varchar(30),
  application_code varchar(30),
  role_name varchar(100),
  primary key (system_code, application_code, role_name)
);
create table tnt_application_modules (
  system_code varchar(30),
  application_code varchar(30),
  module_name varchar(100),
  primary key (system_code, application_code, module_name)
);
-- the e-mail folders DefaultEmailFolderDao reads (pvm)
create table es_folder (
  folder_id number(19) primary key,
  folder_name varchar(200),
  userid number(19)
);
