CREATE TABLE t_fa_billparam (
    fid bigint PRIMARY KEY,
    forgid bigint,
    fentityid varchar(255),
    fbizappid varchar(255),
    fparam varchar(255),
    fvalue varchar(255)
);

CREATE TABLE t_bd_accountbookregister (
    fid bigint PRIMARY KEY,
    fcloud varchar(255),
    fbizapp varchar(255),
    fformid varchar(255),
    fbookorg varchar(255),
    fbooktypefieldid varchar(255),
    fcloseoperation varchar(255),
    fclosemservice varchar(255),
    fbookentityid varchar(255),
    fbtonbookentity varchar(255),
    forgonbookentity varchar(255),
    fquerymservice varchar(255),
    FValidatePreTX boolean,
    FSkipMode varchar(255)
);

CREATE TABLE t_fcm_financialconfig (
    fcheckoutentity varchar(255),
    fcheckoutop varchar(255),
    ftype varchar(255),
    fbizappid varchar(255),
    fbooktypefiled varchar(255)
);

CREATE TABLE t_fcm_app_account (
    fbizappid varchar(255),
    faccountentity varchar(255),
    faccounttype varchar(255)
);

CREATE TABLE t_meta_mainentityinfo (
    fid varchar(255) PRIMARY KEY,
    fdentityid varchar(255)
);

CREATE TABLE t_meta_bizapp (
    fid varchar(255) PRIMARY KEY,
    fnumber varchar(255),
    fbizcloudid varchar(255)
);

CREATE TABLE t_meta_bizcloud (
    fid varchar(255) PRIMARY KEY,
    fnumber varchar(255)
);
