CREATE TABLE fruit (id INTEGER PRIMARY KEY, name VARCHAR(40));
INSERT INTO fruit (id, name) VALUES (1, 'apple');
