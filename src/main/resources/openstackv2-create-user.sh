#!/bin/bash
# cloud-init user data: creates the login user and lets it log in over SSH with its password.
groupadd -f GROUP_NAME
id -u USER_NAME >/dev/null 2>&1 || useradd -m -s /bin/bash -g GROUP_NAME USER_NAME
echo 'USER_NAME:USER_PASSWORD' | chpasswd
sed -i 's/^#\?PasswordAuthentication .*/PasswordAuthentication yes/' /etc/ssh/sshd_config
systemctl restart sshd 2>/dev/null || service ssh restart
