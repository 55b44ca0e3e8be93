-- SETUPDB1 (java:/jdbc/setupDbEmsDS): the setup database. Stand-in DDL for H2 2.x in Oracle mode
-- (URL with MODE=Oracle;NON_KEYWORDS=VALUE). Its ERF_RECIPE_PARAMETER is another table than ERF1's:
-- the recipe parameter overrides an ERF sets up, per spec revision, main PD, PD and machine recipe.

CREATE TABLE ERF_RECIPE_PARAMETER (
  ERF_SPEC_ID VARCHAR2(64),
  ERF_SPEC_REV VARCHAR2(16),
  MAINPD_ID VARCHAR2(64),
  PD_ID VARCHAR2(64),
  EQUIPMENT_RECIPE_ID VARCHAR2(255),
  PARAMETER_NAME VARCHAR2(255),
  PARAMETER_TYPE VARCHAR2(64),
  PARAMETER_VALUE VARCHAR2(4000),
  TS TIMESTAMP
);
