#!/usr/bin/env bash
# Installs, configures and starts Firebird 3.0 (Debian's package) and creates the program's
# database. Safe to run twice. Run as root.
set -euo pipefail
DB=/var/lib/firebird/3.0/data/rrm.fdb
SENHA=masterkey
CONF=/etc/firebird/3.0/firebird.conf

if ! command -v fbguard >/dev/null 2>&1 && [ ! -x /usr/sbin/fbguard ]; then
    apt-get update
    DEBIAN_FRONTEND=noninteractive apt-get install -y firebird3.0-server firebird3.0-utils
fi

# Jaybird 2.2 speaks only the legacy authentication.
if ! grep -q '^AuthServer = Srp, Legacy_Auth' "$CONF"; then
    printf '\nAuthServer = Srp, Legacy_Auth\nUserManager = Srp, Legacy_UserManager\nWireCrypt = Enabled\n' >> "$CONF"
fi

if ! (exec 3<>/dev/tcp/127.0.0.1/3050) 2>/dev/null; then
    mkdir -p /run/firebird3.0
    chown firebird:firebird /run/firebird3.0
    su -s /bin/sh firebird -c "/usr/sbin/fbguard -daemon -forever"
    for i in $(seq 1 30); do
        (exec 3<>/dev/tcp/127.0.0.1/3050) 2>/dev/null && break
        sleep 1
    done
fi

# The package writes a random SYSDBA password for the Srp plugin; with it the legacy one is set.
SRP=$(sed -n 's/^ISC_PASSWORD="\?\([^"]*\)"\?/\1/p' /etc/firebird/3.0/SYSDBA.password)
if ! echo "quit;" | isql-fb -user SYSDBA -password "$SENHA" "localhost:employee" >/dev/null 2>&1; then
    echo "ALTER USER SYSDBA PASSWORD '$SENHA' USING PLUGIN Legacy_UserManager;" \
        | isql-fb -user SYSDBA -password "$SRP" "localhost:employee" 2>/dev/null \
        || echo "CREATE USER SYSDBA PASSWORD '$SENHA' USING PLUGIN Legacy_UserManager;" \
        | isql-fb -user SYSDBA -password "$SRP" -q 2>&1 | tail -n 2
fi

if [ ! -f "$DB" ]; then
    echo "CREATE DATABASE 'localhost:$DB' USER 'SYSDBA' PASSWORD '$SENHA' DEFAULT CHARACTER SET UTF8;" \
        | isql-fb -q -user SYSDBA -password "$SRP"
fi
echo "Firebird running; database $DB"
