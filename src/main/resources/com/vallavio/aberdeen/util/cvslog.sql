-- Tables of the CVSLogger database (default name cvslog).
-- changesets.date holds seconds since the epoch; csfiles.type is modified, added or removed.
CREATE TABLE changesets (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  changeset VARCHAR(255) NOT NULL,
  description TEXT,
  user VARCHAR(64),
  date BIGINT
);

CREATE TABLE csfiles (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  csid INT NOT NULL,
  path VARCHAR(255),
  file VARCHAR(255),
  type VARCHAR(16),
  INDEX ixmain (csid)
);
