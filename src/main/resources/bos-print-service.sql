-- Tables of the print service module: only the columns that the module's SQL and entity reads name.
-- Templates (PrintMetadata JSON in fdata); ftype 'B' = new template.
CREATE TABLE t_svc_printmeta (fid VARCHAR(36) PRIMARY KEY, fnumber VARCHAR(100), fname VARCHAR(255), ftype CHAR(1),
  fbillformid VARCHAR(100), fbizappid VARCHAR(50), ftpltype VARCHAR(10), fisv VARCHAR(50), fversion VARCHAR(20), fdata CLOB);
-- Language texts of a template: JSON {textKey: text} per template (fid) and language.
CREATE TABLE t_svc_printmeta_l (fpkid VARCHAR(36) PRIMARY KEY, fid VARCHAR(36), flocaleid VARCHAR(20), fname VARCHAR(255), fdata CLOB);
-- System library templates (form bos_printtpl_lbr).
CREATE TABLE t_svc_printtpl (fid VARCHAR(36) PRIMARY KEY, fnumber VARCHAR(100), fname VARCHAR(255), fstatus CHAR(1),
  fversion VARCHAR(20), fdata CLOB);
CREATE TABLE t_svc_printtpl_l (fpkid VARCHAR(36) PRIMARY KEY, fid VARCHAR(36), flocaleid VARCHAR(20), fname VARCHAR(255), fdata CLOB);
-- Print resources (font files, images): form bos_print_resource.
CREATE TABLE t_svc_printresource (fid BIGINT PRIMARY KEY, filename VARCHAR(255), furl VARCHAR(1000), filetype VARCHAR(50), fdata BLOB);
-- Fonts of a tenant (frcid = the t_svc_printresource row of the font file): form bos_prt_font; fsource '1' = shared.
CREATE TABLE t_svc_printfont (fid BIGINT PRIMARY KEY, frcid BIGINT, fnumber VARCHAR(100), fname VARCHAR(255), fsource VARCHAR(10),
  ftenantid VARCHAR(50), fbillstatus CHAR(1));
-- Print task results: form bos_print_result; fattach = JSON array of the task's files; fdisktype '1' file server, '2' temp.
CREATE TABLE t_svc_printresult (fid BIGINT PRIMARY KEY, ftaskid VARCHAR(64), fformid VARCHAR(100), forgid VARCHAR(50),
  fappid VARCHAR(50), fuserid VARCHAR(50), fdisktype VARCHAR(10), ftaskname VARCHAR(255), fprinter VARCHAR(255),
  fservicen VARCHAR(100), fexptype VARCHAR(20), fstatus VARCHAR(10), ftemp CHAR(1) DEFAULT '0',
  fcreatetime TIMESTAMP DEFAULT CURRENT_TIMESTAMP, fattach CLOB);
