-- sample rows for system DEMO (README, "Provisioning"); load after sql/schema.sql
insert into tnt_systems (system_code, description, last_dbrefresh_status, last_dbrefresh_finish_datetime) values ('DEMO', 'Demo system', 'reset', sysdate);
insert into tnt_roles (system_code, role_name, source, description) values ('DEMO', 'admins', 'ldap', 'Administrators');
insert into tnt_roles (system_code, role_name, source, description) values ('DEMO', 'viewers', 'db', 'Read only');
insert into tnt_role_users (system_code, role_name, user_name) values ('DEMO', 'admins', 'old.admin@example.com');
insert into tnt_role_users (system_code, role_name, user_name) values ('DEMO', 'viewers', 'dan.ray@example.com');
insert into tnt_applications (system_code, application_code, application_id, application_type, menu_prompt, enabled, stand_alone, menu_order) values ('DEMO', 'TOAST', 'toaster', 'tool', 'Toaster', 'Y', 'N', 1);
insert into tnt_application_roles (system_code, application_code, role_name) values ('DEMO', 'TOAST', 'admins');
insert into tnt_application_roles (system_code, application_code, role_name) values ('DEMO', 'TOAST', 'viewers');
insert into tnt_application_modules (system_code, application_code, module_name) values ('DEMO', 'TOAST', 'toaster');
commit;
