#!/usr/bin/env bash
# STAND-IN databases for the integrator: installs Firebird 3 and PostgreSQL with apt-get when
# missing, starts both on localhost and creates the ERP's ("Mentor", Firebird) and the sales app's
# ("Horr", PostgreSQL) databases afresh from mentor-schema.sql and horr-schema.sql beside this
# file, with the users and passwords that integrador.properties names. Can be run again; as root.
set -euo pipefail
cd "$(dirname "$0")/.."
prop() { sed -n "s/^$1=//p" integrador.properties | tr -d '\\'; }

missing=()
[ -x /usr/sbin/fbguard ] || missing+=(firebird3.0-server)
ls /usr/lib/postgresql/*/bin/postgres >/dev/null 2>&1 || missing+=(postgresql)
if [ ${#missing[@]} -gt 0 ]; then
    apt-get update -q
    DEBIAN_FRONTEND=noninteractive apt-get install -y -q "${missing[@]}"
fi

# The Firebird package does not start its service here.
if ! pgrep -x fbguard >/dev/null; then
    install -d -o firebird -g firebird /run/firebird3.0
    runuser -u firebird -- /usr/sbin/fbguard -daemon -forever
fi
pg_version=$(ls /usr/lib/postgresql | sort -V | tail -n 1)
pg_ctlcluster "$pg_version" main status >/dev/null 2>&1 || pg_ctlcluster "$pg_version" main start
for port in "$(prop porta.bd)" "$(prop porta.bd.horr)"; do
    for _ in $(seq 30); do (echo >"/dev/tcp/127.0.0.1/$port") 2>/dev/null && break; sleep 1; done
done

# Mentor: its user, allowed to create databases, then the database it owns.
. /etc/firebird/3.0/SYSDBA.password
fb_path=$(prop path.bd); fb_user=$(prop usuario.bd); fb_pass=$(prop senha.bd)
fb_db="${fb_path%%:*}/$(prop porta.bd):${fb_path#*:}"
isql-fb -q -user "$ISC_USER" -password "$ISC_PASSWORD" <<SQL
CREATE DATABASE '${fb_db%/*}/stand-in-users.fdb';
CREATE OR ALTER USER $fb_user PASSWORD '$fb_pass';
GRANT CREATE DATABASE TO USER $fb_user;
COMMIT;
DROP DATABASE;
SQL
if [ -f "${fb_path#*:}" ]; then
    echo 'DROP DATABASE;' | isql-fb -q -user "$ISC_USER" -password "$ISC_PASSWORD" "$fb_db" || rm -f "${fb_path#*:}"
fi
echo "CREATE DATABASE '$fb_db' DEFAULT CHARACTER SET UTF8;" | isql-fb -q -user "$fb_user" -password "$fb_pass"
isql-fb -q -bail -user "$fb_user" -password "$fb_pass" "$fb_db" -i stubs/mentor-schema.sql

# Horr: its role, then the database it owns.
pg_path=$(prop path.bd.horr); pg_db=${pg_path#*:}; pg_user=$(prop usuario.bd.horr); pg_pass=$(prop senha.bd.horr)
runuser -u postgres -- psql -q -p "$(prop porta.bd.horr)" -v ON_ERROR_STOP=1 -v u="$pg_user" -v p="$pg_pass" -v db="$pg_db" <<'SQL'
SET client_min_messages = warning;
SELECT format('CREATE ROLE %I', :'u') WHERE NOT EXISTS (SELECT 1 FROM pg_roles WHERE rolname = :'u') \gexec
ALTER ROLE :"u" WITH LOGIN PASSWORD :'p';
DROP DATABASE IF EXISTS :"db" WITH (FORCE);
CREATE DATABASE :"db" OWNER :"u";
SQL
PGPASSWORD="$pg_pass" psql -q -h "${pg_path%%:*}" -p "$(prop porta.bd.horr)" -U "$pg_user" -d "$pg_db" \
    -v ON_ERROR_STOP=1 -f stubs/horr-schema.sql
echo "Stand-in databases ready: Mentor at $fb_db, Horr at $pg_path"
